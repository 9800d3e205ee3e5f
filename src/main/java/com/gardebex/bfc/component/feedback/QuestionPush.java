/*
 * Carries one reply notice about a feedback question: who replied, when and what they wrote,
 * together with the question's id, type, app name, content and reply count. All eight fields are
 * Strings with plain getters and setters, start as null and are never validated.
 */
package com.gardebex.bfc.component.feedback;

public class QuestionPush {
    private String replyName;
    private String replyTime;
    private String replyContent;
    /**
     * These fields begin with a capital letter, and their setters assign them without this., which
     * works only because each parameter name starts lower-case and so does not shadow the field.
     */
    private String FeedBackID;
    private String FeedBackQuestionType;
    private String FeedBackAppName;
    private String FeedBackContent;
    /**
     * The reply count is text, so it must be parsed before any counting, and null or non-numeric
     * values must be handled.
     */
    private String FeedBackReplyCount;
    
    public String getReplyName() {
        return replyName;
    }
    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }
    public String getReplyTime() {
        return replyTime;
    }
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
    public String getReplyContent() {
        return replyContent;
    }
    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
    public String getFeedBackID() {
        return FeedBackID;
    }
    public void setFeedBackID(String feedBackID) {
        FeedBackID = feedBackID;
    }
    public String getFeedBackQuestionType() {
        return FeedBackQuestionType;
    }
    public void setFeedBackQuestionType(String feedBackQuestionType) {
        FeedBackQuestionType = feedBackQuestionType;
    }
    public String getFeedBackAppName() {
        return FeedBackAppName;
    }
    public void setFeedBackAppName(String feedBackAppName) {
        FeedBackAppName = feedBackAppName;
    }
    public String getFeedBackContent() {
        return FeedBackContent;
    }
    public void setFeedBackContent(String feedBackContent) {
        FeedBackContent = feedBackContent;
    }
    public String getFeedBackReplyCount() {
        return FeedBackReplyCount;
    }
    public void setFeedBackReplyCount(String feedBackReplyCount) {
        FeedBackReplyCount = feedBackReplyCount;
    }
    
    @Override
    public String toString() {
        // The printed prefix is QuestionPushPojo rather than the class name, so searches in logged
        // output must use that text; null fields print as null.
        return "QuestionPushPojo [replyName=" + replyName + ", replyTime="
                + replyTime + ", replyContent=" + replyContent + ", FeedBackID="
                + FeedBackID + ", FeedBackQuestionType=" + FeedBackQuestionType
                + ", FeedBackAppName=" + FeedBackAppName + ", FeedBackContent="
                + FeedBackContent + ", FeedBackReplyCount=" + FeedBackReplyCount + "]";
    }
    
}
