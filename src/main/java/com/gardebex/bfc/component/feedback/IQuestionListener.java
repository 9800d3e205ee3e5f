/*
 * Callbacks through which FeedbackManager reports feedback replies: the parsed push notice, the
 * question list fetched from the server, and errors carrying a server result code, an HTTP status
 * or the parse error code "501".
 */
package com.gardebex.bfc.component.feedback;

import android.content.Context;

import java.util.List;

public interface IQuestionListener {


    /**
     * 反馈问题详情回调
     * @param context
     * @param arrayList
     */
    public void onQuestionDetailReply(Context context,
                                      List<Question> arrayList);

    /**
     * 反馈问题答复异常回调
     * @param context
     * @param errorCode
     * @param errorMessage
     */
    public void onQuestionReplyException(Context context, String errorCode, String errorMessage);

    /**
     * 反馈回复主题推送通知
     * @param context
     * @param mQuestionPushPojo
     */
    public void onQuestionReply(Context context,
                                QuestionPush mQuestionPushPojo);
}
