package com.gardebex.bfc.component.feedback;

/**
 * Callback for one question submission; its outcome is reported only through onFinish.
 */
public interface OnFeedbackListener {

    /**
     * 开始提交问题
     */
    public void onStart();

    /**
     * 设定提交进度
     * 
     * @param progress
     *            进度值
     */
    public void onProgress(int progress);

    /**
     * 提交结束
     * 
     * @param result
     *            true为提交成功，false为提交失败
     */
    public void onFinish(boolean result);

}
