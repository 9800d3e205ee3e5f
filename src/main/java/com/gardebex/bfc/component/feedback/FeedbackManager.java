/*
 * Submits user feedback and fetches server replies. request() validates a DataAttr and, when files
 * are attached, uploads them through UploadController, keeping the DataAttr in mDataMap under the
 * task id. UploadFinishReceiver then joins the uploaded values into picUrl and posts the JSON;
 * without files, request() posts at once. One receiver is registered on the first request and
 * dropped once mDataMap is empty. setQuestionListener hooks push messages tagged with this package
 * plus ".feedback"; both that path and getQuestionDetailList fetch questions and report to an
 * IQuestionListener.
 */
package com.gardebex.bfc.component.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.gardebex.bfc.component.pushio.MessageListener;
import com.gardebex.bfc.component.pushio.PushIOManager;
import com.gardebex.bfc.component.upload.uploadmanager.ITask;
import com.gardebex.bfc.component.upload.uploadmanager.MultiCloudTask;
import com.gardebex.bfc.component.upload.uploadmanager.UploadController;
import com.gardebex.bfc.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class FeedbackManager {

	/**
	 * Filter sent as filterMode by getQuestionDetailList; NULL carries a null name.
	 */
	public enum MODE {
		NULL(null), NEW("NEW"), OLD("OLD");
		private String name;

		private MODE(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static final String TAG = "FeedbackManager";

	private static String sSubmitServerUrl = "https://feedback.example/feedBack/modelFeekBack";
	public static String sGetServerUrl = "https://feedback.example/feedBack/modelOneFeedback";
	public static String sGetListServerUrl = "https://feedback.example/feedBack/modelFeedbackList";


	private Context mContext;
	private UploadController mUploadController = null;
	/**
	 * Shared by all submissions: each request() call replaces it, so the latest listener receives
	 * onStart and onFinish for every pending submission.
	 */
	private OnFeedbackListener mOnFeedbackListener = null;
	private UploadFinishReceiver mUploadFinishReceiver = null;
	/**
	 * Submissions waiting for their file upload, keyed by upload task id. The receiver removes an
	 * entry when it handles that id, and an empty map lets onFinish unregister the receiver.
	 */
	private HashMap<Long, DataAttr> mDataMap = new HashMap<Long, DataAttr>();
	/**
	 * Error code passed to onQuestionReplyException whenever a body can't be turned into the
	 * expected object.
	 */
	public static final String ERROR_GSON_PARSE_EXCEPTION = "501";

	public FeedbackManager(Context context) {
		mUploadController = new UploadController(context);
		mContext = context;

	}

	/**
	 * Installs a push listener through the static PushIOManager. A parsed push is reported through
	 * onQuestionReply first; then, if it carries a feedback id, that question is fetched and
	 * passed to onQuestionDetailReply.
	 */
	public void setMessageListener() {
		PushIOManager.setMessageListener(new MessageListener() {
			@Override
			public void onMessage(String pushContent, String pushTag, int pushType) {
				//只接收属于自己的反馈消息
				if (!pushTag.equals(mContext.getPackageName() + ".feedback")) {
					return;
				}
				System.out.println("推送标签为:" + pushTag);
				System.out.println("推送内容为:" + pushContent);

				QuestionPush mQuestionPushPojo = null;
				Gson gson = new Gson();
				try {
					mQuestionPushPojo = gson.fromJson(pushContent,
							new TypeToken<QuestionPush>() {
							}.getType());
					System.out.println("推送解析结果为:" + mQuestionPushPojo);
				} catch (Exception e) {
					Log.e(TAG, "GSON 解析异常!");
				}

				// A null result covers both a parse exception and null or empty push content,
				// since Gson returns null for such input.
				if (mQuestionPushPojo == null) {
					if (mQuestionListener != null) {
						mQuestionListener.onQuestionReplyException(mContext, ERROR_GSON_PARSE_EXCEPTION, "数据解析异常!");
					}
					return;
				}

				if (mQuestionListener != null) {
					mQuestionListener.onQuestionReply(mContext, mQuestionPushPojo);
				}

				//反馈ID为空,就不请求服务器
				String feedbackID = mQuestionPushPojo.getFeedBackID();
				if (TextUtils.isEmpty(feedbackID)) {
					return;
				}

				AsyncHttpClient client = new AsyncHttpClient();
				client.setMaxConnections(2);
				client.setMaxRetriesAndTimeout(RETRY_COUNTS, TIME_OUT);
				String url = sGetServerUrl + "?FeedbackID=" + feedbackID;
				client.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String strResult = null;
						try {
							strResult = new String(responseBody);
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("responseBody:" + strResult);

						ResultPojo<List<Question>> mResultPojo = null;
						Gson gson = new Gson();
						try {
							mResultPojo = gson.fromJson(strResult, new TypeToken<ResultPojo<List<Question>>>() {
							}.getType());

							System.out.println("推送解析结果为:" + mResultPojo);
						} catch (Exception e) {
							Log.e(TAG, "GSON 解析异常!");
						}
						if (mResultPojo != null) {
							// Result code "0" means success; any other code is forwarded together
							// with the server's message.
							if (!"0".equals(mResultPojo.getResultCode())) {
								// 请求异常
								if (mQuestionListener != null) {
									mQuestionListener.onQuestionReplyException(
											mContext, mResultPojo.getResultCode(),
											mResultPojo.getResultMessage());
								}
							} else {
								// 请求成功
								if (mQuestionListener != null) {
									mQuestionListener.onQuestionDetailReply(
											mContext, mResultPojo.getResultData());
								}
							}
						} else {
							if (mQuestionListener != null) {
								mQuestionListener.onQuestionReplyException(mContext, ERROR_GSON_PARSE_EXCEPTION, "数据解析异常!");
							}
							Log.e(TAG, "ResultPojo == null!");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						try {
							// 打印异常信息
							error.printStackTrace();
							if (mQuestionListener != null) {
								// With no response body, for example on a connection failure, the
								// message is empty; otherwise the raw body is passed as the
								// message.
								if (responseBody == null) {
									mQuestionListener.onQuestionReplyException(
											mContext, statusCode + "", "");
								} else {
									mQuestionListener.onQuestionReplyException(
											mContext, statusCode + "", new String(responseBody));
								}
							}
						} catch (Exception e) {
						}
					}
				});

			}
		});
	}

	public static final int TIME_OUT = 15 * 1000;// 1000*15 = 15秒超时
	public static final int RETRY_COUNTS = 3;// 请求失败时的重试次数

	/**
	 * Posts the filter parameters as a form and reports the question list to the given listener
	 * rather than to mQuestionListener; when the listener is null, the result is dropped. The
	 * package name gets the ".feedback" suffix unless it is empty, in which case it is sent
	 * unchanged.
	 */
	public void getQuestionDetailList(String packageName, String machineID,
									  String locationFeedbackID, int count, MODE mode,
									  final IQuestionListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setMaxConnections(2);
		client.setMaxRetriesAndTimeout(RETRY_COUNTS, TIME_OUT);
		String url = sGetListServerUrl;
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(packageName)) {
			params.put(DataAttr.KEY_PACKAGE_NAME, packageName);
		} else {
			params.put(DataAttr.KEY_PACKAGE_NAME, packageName + ".feedback");
		}
		params.put("locationFeedbackID", locationFeedbackID);// 本地反馈ID
		params.put("filterMode", mode.getName());// 筛选项
		params.put("count", count + "");// 个数
		params.put("machineID", machineID);// 机器ID

		System.out.println("params:" + params);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String strResult = null;
				try {
					// new String on a null body throws; the catch leaves strResult null, Gson then
					// returns null, and the listener receives the parse error code.
					strResult = new String(responseBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("responseBody:" + strResult);

				ResultPojo<List<Question>> mResultPojo = null;
				Gson gson = new Gson();
				try {
					mResultPojo = gson.fromJson(strResult,
							new TypeToken<ResultPojo<List<Question>>>() {
							}.getType());
					System.out.println("推送解析结果为:" + mResultPojo);
				} catch (Exception e) {
					Log.e(TAG, "GSON 解析异常!");
				}
				if (mResultPojo != null) {
					if (listener == null) {
						return;
					}
					if (!"0".equals(mResultPojo.getResultCode())) {
						// 请求异常
						listener.onQuestionReplyException(
								mContext, mResultPojo.getResultCode(),
								mResultPojo.getResultMessage());
					} else {
						// 请求成功
						listener.onQuestionDetailReply(
								mContext, mResultPojo.getResultData());
					}
				} else {
					if (listener != null) {
						listener.onQuestionReplyException(mContext, ERROR_GSON_PARSE_EXCEPTION, "数据解析异常!");
					}
					Log.e(TAG, "ResultPojo == null!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					// 打印异常信息
					error.printStackTrace();
					if (listener != null) {
						if (responseBody == null) {
							listener.onQuestionReplyException(
									mContext, statusCode + "", "");
						} else {
							listener.onQuestionReplyException(
									mContext, statusCode + "", new String(responseBody));
						}
					}
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Runs once per submission before any upload or post. Registering only while the field is null
	 * keeps repeated requests from adding a second receiver, which would handle each broadcast
	 * twice.
	 */
	private void onStart() {
		if (mOnFeedbackListener != null) {
			mOnFeedbackListener.onStart();
		}
		// 一个接收器服务所有未完成的请求
		if (mUploadFinishReceiver == null) {
			mUploadFinishReceiver = new UploadFinishReceiver();
			IntentFilter intentFilter = new IntentFilter(
					"android.intent.action.UPLOAD_COMPLETE");
			mContext.registerReceiver(mUploadFinishReceiver, intentFilter);
		}
	}

	/**
	 * Called with the outcome of each post or failed upload. A submission without files never adds
	 * to mDataMap, so when no uploads are pending its finish unregisters the receiver right away.
	 */
	private void onFinish(boolean success) {
		if (mOnFeedbackListener != null) {
			mOnFeedbackListener.onFinish(success);
		}
		// 没有等待上传的请求时才注销
		if (mUploadFinishReceiver != null && mDataMap.isEmpty()) {
			mContext.unregisterReceiver(mUploadFinishReceiver);
			mUploadFinishReceiver = null;
		}
	}

	/**
	 * The listener is stored before validation, but a rejected call throws before onStart, so the
	 * listener never sees onStart for it.
	 */
	public void request(DataAttr data, OnFeedbackListener pOnFeedbackListener) {
		mOnFeedbackListener = pOnFeedbackListener;

		if (data == null || TextUtils.isEmpty(data.getProjectName())) {
			throw new IllegalArgumentException(
					"the dataAttr is null or it doesn't contain the KEY_PROJECT_NAME!!");
		}

		onStart();

		ITask task = null;
		MultiCloudTask mCloudTask = new MultiCloudTask();

		if (data.getFileSize() > 0) {
			Iterator<String> iterator = data.getFileMap().keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				File file = new File(key);
				// Paths missing on disk are skipped; if none remain, the submission is posted
				// directly, without a picture URL.
				if (file.exists()) {
					mCloudTask.addFile(file.getName(), key);
				}
			}

		}

		if (mCloudTask.getFilesMap().size() > 0) {
			mCloudTask.setOverWrite(false);
			mCloudTask.setFileName("用户反馈中...");
			String moduleName = Utils.getModuleName(mContext);
			mCloudTask.putExtra(FBConstants.KEY_MODULE, moduleName);
			mCloudTask.putExtra(FBConstants.KEY_FUNCTION, FBConstants.VALUE_FUNCTION);
			mCloudTask.setNotificationVisibility(2);
			task = mCloudTask;
			mUploadController.addTask(task);
			// Stored under the id of the queued task so that the receiver can find this data when
			// that task's completion broadcast arrives.
			mDataMap.put(task.getId(), data);
			Log.d(TAG, "要上传文件");
		} else {
			Log.d(TAG, "不需上传文件");
			httpRequest(data);
		}
	}

	/**
	 * Posts the whole DataAttr as a single form field named json, without the transient file map.
	 * Success or failure is reported only through onFinish, which also decides whether the
	 * receiver can be unregistered.
	 */
	public void httpRequest(DataAttr data) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setMaxConnections(2);
		client.setMaxRetriesAndTimeout(RETRY_COUNTS, TIME_OUT);
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		params.put("json", gson.toJson(data));

		System.out.println("params:" + params);
		client.post(sSubmitServerUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String strResult = null;
				try {
					// A null body makes this throw, leaving strResult null; Gson then yields null
					// and the submission finishes with false.
					strResult = new String(responseBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("responseBody:" + strResult);
				// 服务器以 message 为 1 表示提交成功
				JsonObject result = null;
				try {
					result = new Gson().fromJson(strResult, JsonObject.class);
				} catch (Exception e) {
					Log.e(TAG, "GSON 解析异常!");
				}
				// For example, a body of {"message":"1"} finishes with true; {"message":"0"}, a
				// body without message, or an unparsable body finishes with false.
				if (result != null && result.has("message")
						&& "1".equals(result.get("message").getAsString())) {
					FeedbackManager.this.onFinish(true);
				} else {
					FeedbackManager.this.onFinish(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				FeedbackManager.this.onFinish(false);

			}
		});
	}

	private IQuestionListener mQuestionListener = null;

	public IQuestionListener getQuestionListener() {
		return mQuestionListener;
	}

	/**
	 * The push listener is installed before the field is assigned. The push callback reads
	 * mQuestionListener only when a message arrives, so it still sees the new value.
	 */
	public void setQuestionListener(IQuestionListener mQuestionListener) {
		setMessageListener();
		this.mQuestionListener = mQuestionListener;
	}

	/**
	 * Acts only on upload broadcasts whose extras name this module and the Feedback function, as
	 * request() set them on the task. It also requires task type 4 and an id still held in
	 * mDataMap; any other broadcast is ignored without calling onFinish.
	 */
	public class UploadFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 上传完成广播
			if ("android.intent.action.UPLOAD_COMPLETE".equals(action)) {
				long id = intent.getLongExtra("extra_upload_id", -1L);
				int taskType = intent.getIntExtra("task_type", -1);
				HashMap<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra("extras");

				if (extras == null) {
					Log.e(TAG, " 上报BC数据　extras is null.");
					return;
				}

				if (!extras.containsKey(FBConstants.KEY_MODULE) || !extras.containsKey(FBConstants.KEY_FUNCTION)
						|| !extras.get(FBConstants.KEY_MODULE).equals(Utils.getModuleName(mContext))
						|| !extras.get(FBConstants.KEY_FUNCTION).equals(FBConstants.VALUE_FUNCTION)) {
					Log.e(TAG, " 上报BC数据　action" + ":" + action
							+ " module:" + extras.get(FBConstants.KEY_MODULE) + " function:" + extras.get(FBConstants.KEY_FUNCTION));
					return;
				}

				if (taskType != 4) {
					Log.e(TAG, "上报BC数据不支持类型" + ",　taskType:" + taskType);
					return;
				}
				if (!mDataMap.containsKey(id)) {
					Log.e(TAG, "不存在id为:" + id + " dataAttr!!!");
					return;
				}
				ITask task = mUploadController.getTaskById(id);

				//上传任务失败
				if (task == null || task.getState() != 8) {
					Log.e(TAG, "上报BC数据失败" + "," + "　id:" + id);
					mDataMap.remove(id);
					FeedbackManager.this.onFinish(false);
					return;
				}

				//任务成功
				//获取文件内容
				StringBuilder builder = new StringBuilder();
				Iterator<String> iterator = task.getFilesMap().keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = task.getFilesMap().get(key);
					builder.append(value);
					if (iterator.hasNext()) {
						builder.append("##");
					}
				}

				DataAttr data = mDataMap.remove(id);
				if (data != null) {
					data.setPicUrl(builder.toString());
					httpRequest(data);
				} else {
					Log.e(TAG, "不存在id为:" + id + " dataAttr!!!");
				}

				// The task record is deleted only after its data has been taken out of mDataMap
				// and handed to httpRequest.
				mUploadController.deleteTask(new long[]{id});
				Log.v(TAG, "删除记录id:" + id);

			}
		}
	}

}
