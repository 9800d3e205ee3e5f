/*
 * Extends DownloadController with lookups keyed by the task extras resId, middleFlag and
 * moduleName. It also adds a guarded addTask that rejects a resId already present and picks a save
 * folder by free space and grade before delegating. Both getTaskByExtras overrides wrap every
 * returned task as a DownloadInfo, and the casts and instanceof filters in the lookup and list
 * methods depend on that. Pause, resume, reserver updates and the MD5 check go straight to the
 * superclass's mDownLoadManager by download id, while resource-level callers pass a resId, which
 * updateReserver translates through the first matching task.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gardebex.bfc.component.download.downloadmanager.DownloadController;
import com.gardebex.bfc.component.download.downloadmanager.DownloadManager;
import com.gardebex.bfc.component.download.downloadmanager.ITask;
import com.gardebex.bfc.component.download.downloadmanager.Query;
import com.gardebex.bfc.component.download.downloadmanager.util.SDCardFileUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadCommond extends DownloadController {

    /**
     * Shown as a long toast by setSavePath when neither storage root has MIN_SPACE MB free.
     */
    public static final String ERROR_FULL = "哎呀，空间不足,下载不了啦！  整理下文件吧...";

    /**
     * uri
     */
    public static final String BASE_URI = "content://bbk_downloads/all_downloads";

    /**
     * log tag
     */
    private static final String TAG = "DownloadCommond";

    /**
     * tag mkdirs fail
     */
    private static final String TAG_MKDIR_FAIL = "file.mkdirs() fail";

    /**
     * 下载管理，刷新列表时查询全部资源
     */
    public static final int LOAD_ALL = 0;

    /**
     * 下载管理，查询正在下载资源
     */
    public static final int LOAD_LOADING = 1;

    /**
     * 下载管理，查询已经下载过的资源
     */
    public static final int LOAD_LOADED = 2;

    /**
     * 小学
     */
    public static final int JUNIOR_GRADE = 1;

    /**
     * 中学
     */
    public static final int MIDDLE_GRADE = 2;

    /***
     * 最小空间限制(MB)
     * 
     */
    private static final int MIN_SPACE = 10;

    /**
     * DownloadCompleteUtils treats an exception from this constructor as a reason to abandon
     * extraction.
     */
    public DownloadCommond(Context context) {
        super(context);
    }

    /***
     * 
     * desc : get downloadmanager
     * 
     * @return
     ***/
    public DownloadManager getLoadManager() {
        // Returns the same manager the other methods use; isMD5Error still checks it for null
        // before use.
        return mDownLoadManager;
    }

    /***
     * 
     * desc : 检测是否是md5校验不通过的错误提示
     * 
     * @param id 资源id
     * @return
     ***/
    public boolean isMD5Error(long id) {
        boolean retVal = false;
        // A negative id or an absent manager gives false without a query; otherwise the result is
        // true only when getReallyStatus returns 470.
        if (id < 0 || null == mDownLoadManager) {
            return false;
        }
        Log.d(TAG, "isMD5Error id ==== " + id
                + "  reallystatus ==== " + mDownLoadManager.getReallyStatus(id));
        int status = mDownLoadManager.getReallyStatus(id);
        if (470 == status) {
            return true;
        }
        return retVal;
    }

    /***
     * 
     * desc : This function analyse the full path of local path
     * 
     * @param downInfo
     * @return
     ***/
    private boolean setSavePath(DownloadInfo downInfo) {
        // Builds root/grade/moduleName, preferring the SD card root and falling back to
        // DISK_B_PATH; each root must pass isAvaiableSpace with MIN_SPACE. Example: middleFlag 2,
        // module "Math" and an SD card with space give SDCARD_PATH/中学/Math.
        String savePath = null;
        String middlePathString = null;
        String middleString = null;

        // Any flag other than JUNIOR_GRADE or MIDDLE_GRADE, including 0, lands in the shared 中小学通用
        // folder.
        if (JUNIOR_GRADE == downInfo.getMiddleFlag()) {
            middleString = "小学";
        } else if (MIDDLE_GRADE == downInfo.getMiddleFlag()) {
            middleString = "中学";
        } else {
            middleString = "中小学通用";
        }

        boolean isSpaceAva;
        // 区分一下，如果在外置SD卡挂载的情况

        if (SDCardFileUtils.isSDCardExsist()) {
            isSpaceAva = SDCardFileUtils.isAvaiableSpace(SDCardFileUtils.SDCARD_PATH
                    + File.separator, MIN_SPACE);
            if (!isSpaceAva) {
                savePath = null;
            } else {
                middlePathString = SDCardFileUtils.SDCARD_PATH + File.separator + middleString;
                savePath = SDCardFileUtils.SDCARD_PATH + File.separator + middleString
                        + File.separator + downInfo.getModulename();
            }
        }

        // Reached both when there is no SD card and when the card lacks space.
        if (null == savePath) {
            isSpaceAva = SDCardFileUtils.isAvaiableSpace(SDCardFileUtils.DISK_B_PATH
                    + File.separator, MIN_SPACE);
            if (!isSpaceAva) {
                savePath = null;
            } else {
                middlePathString = SDCardFileUtils.DISK_B_PATH + File.separator + middleString;
                savePath = SDCardFileUtils.DISK_B_PATH + File.separator + middleString
                        + File.separator + downInfo.getModulename();
            }
        }

        /**
         * 如果都不满足空间的要求，就不进入下载列表
         ***/
        if (null == savePath || savePath.isEmpty()) {
            // Toast.makeText needs a thread with a Looper, so this failure path assumes addTask is
            // called from one.
            Log.e(TAG, "addTask false dist have none space！");
            Toast.makeText(mContext, ERROR_FULL, Toast.LENGTH_LONG).show();
            return false;
        }

        // 增加自动创建的文件夹
        boolean isExist;
        // The grade folder is created before the module folder; mkdirs failures are only logged,
        // and the method still sets the path and returns true.
        isExist = SDCardFileUtils.isFileExist(middlePathString);
        if (!isExist) {
            File file = new File(middlePathString);
            if (!file.mkdirs()) {
                Log.e(TAG, TAG_MKDIR_FAIL);
            }
        }

        isExist = SDCardFileUtils.isFileExist(savePath);
        if (!isExist) {
            File file = new File(savePath);
            if (!file.mkdirs()) {
                Log.e(TAG, TAG_MKDIR_FAIL);
            }
        }

        downInfo.setSavePath(savePath);
        return true;
    }

    /***
     * 
     * desc : add task
     * @param downInfo
     * @return
     ***/
    public boolean addTask(DownloadInfo downInfo) {

        // Returns false for a resId already stored, for no usable space, or when super.addTask
        // gives an id of 0 or less; on that last failure, folders made by setSavePath stay in
        // place.
        boolean retVal = false;

        // 1.判断是否已经被添加过
        if (isResourceAdded(downInfo.getResId())) {
            return retVal;
        }

        // 2.设置下载路径
        if (!setSavePath(downInfo)) {
            return retVal;
        }

        downInfo.setAllowAdjustSavePath(true);

        // add
        long id = super.addTask(downInfo);
        if (id > 0) {
            retVal = true;
        }

        return retVal;
    }

    @Override
    protected ITask makeTask() {
        // Overrides the superclass factory to produce DownloadInfo.
        return new DownloadInfo();
    }

    /***
     * 
     * desc : 查询是否已经被添加
     * 
     * @param resId
     * @return
     ***/
    public boolean isResourceAdded(int resId) {
        // Matches the resId extra as a decimal string with no status filter, so finished tasks
        // count as added too.
        ArrayList<ITask> tasks = getTaskByExtras(new String[] {
                "resId"
        }, new String[] {
                Integer.toString(resId)
        });
        if (null != tasks && !tasks.isEmpty()) {
            return true;
        }
        return false;
    }

    /***
     * 
     * desc : 根据resid获取下载信息
     * @param resId
     * @return
     ***/
    public DownloadInfo getDownloadInfoByResid(int resId) {
        ArrayList<ITask> tasks = getTaskByExtras(new String[] {
                "resId"
        }, new String[] {
                Integer.toString(resId)
        });
        if (null != tasks && !tasks.isEmpty()) {
            // Only the first match is returned; the cast relies on the wrapping done in
            // getTaskByExtras.
            return (DownloadInfo) tasks.get(0);
        }
        return null;
    }

    /***
     * 
     * desc : 根据下载id获取下载信息
     * 
     * @param downloadId
     * @return
     ***/
    public DownloadInfo getDownloadInfoByDownloadId(long downloadId) {
        ITask task = super.getTaskById(downloadId);
        if (task != null) {
            // Unlike the extras queries, this result is not wrapped, so the cast needs getTaskById
            // to return a DownloadInfo.
            return (DownloadInfo) task;
        }
        return null;
    }

    /***
     * 
     * desc : 根据资源类型 以及中学或小学的标志位 获取整个资源列表
     * 
     * @param middleFlag
     * @param type
     * @return
     ***/
    public ArrayList<DownloadInfo> getDownloadInfoByMiddleFlag(int middleFlag, int type) {
        // A null moduleName drops the module filter, so the list spans every module of that grade.
        return getDownloadListByModule(null, middleFlag, type);
    }

    /***
     * 
     * desc : 筛选下载过的资源(已下载资源||正在下载资源||所有已下载过的资源)
     * 
     * @param moduleName
     * @param middleFlag
     * @param type
     * @return
     ***/
    public ArrayList<DownloadInfo> getDownloadList(String moduleName, int middleFlag, int type) {
        return getDownloadListByModule(moduleName, middleFlag, type);
    }

    /***
     * 
     * desc : 更新List
     * @param dlList  
     ***/
    public void updateDownloadList(ArrayList<DownloadInfo> dlList) {
        // A null list is a no-op; each element is refreshed in place through refreshData.
        if (null == dlList) {
            return;
        }

        int size = dlList.size();
        
        int i = 0;
        for (i = 0; i < size; i++) {
            DownloadInfo loadinfo = dlList.get(i);
            updateOneLoadinfo(loadinfo);
        }
    }

    /***
     * 
     * desc : 更新 DownLoad
     * 
     * @param loadinfo
     ***/
    public void updateOneLoadinfo(DownloadInfo loadinfo) {
        super.refreshData(loadinfo);
    }

    /***
     * 
     * desc : 正在下载状态判断
     * 
     * @param status
     * @return
     ***/
    public static boolean isDownloading(int status) {
        // True only for statuses 1, 2, 4 and 16; 8 and every other value give false.
        if (status == 2
                || status == 4
                || status == 1
                || status == 16) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 
     * desc : 恢复下载
     * 
     * @param loadinfo
     ***/
    public void resumeDownload(DownloadInfo loadinfo) {
        // Uses the download id from getId, not the resId.
        mDownLoadManager.resumeDownload(loadinfo.getId());
    }

    /***
     * 
     * desc : 根据自定义的条件来获取task
     * 
     * @param query
     * @param extrasName
     * @param extrasValue
     * @return
     ***/
    @Override
    public ArrayList<ITask> getTaskByExtras(Query query, String[] extrasName, String[] extrasValue) {
        // Each element is replaced in place by a DownloadInfo built from it, which keeps size and
        // order; a null list is returned unchanged.
        ArrayList<ITask> tasklist = super.getTaskByExtras(query, extrasName, extrasValue);
        if (tasklist != null) {
            for (int i = 0; i < tasklist.size(); i++) {
                tasklist.set(i, new DownloadInfo(tasklist.get(i)));
            }
            return tasklist;
        }
        return tasklist;
    }

    /***
     *
     * desc : 根据自定义的条件来获取task
     *
     * @param extrasName
     * @param extrasValue
     * @return
     ***/
    @Override
    public ArrayList<ITask> getTaskByExtras(String[] extrasName, String[] extrasValue) {
        // Same wrapping as the Query overload, for lookups without a status filter.
        ArrayList<ITask> tasklist = super.getTaskByExtras(extrasName, extrasValue);
        if (tasklist != null) {
            for (int i = 0; i < tasklist.size(); i++) {
                tasklist.set(i, new DownloadInfo(tasklist.get(i)));
            }
            return tasklist;
        }
        return tasklist;
    }

    /***
     * 
     * desc : 暂停下载
     * 
     * @param loadinfo  
     ***/
    public void pauseDownload(DownloadInfo loadinfo) {
        // Pauses by download id, the same id resumeDownload uses.
        mDownLoadManager.pauseDownload(loadinfo.getId());
    }

    /***
     * 
     * desc : 获取中学或小学的资源列表，根据资源类型得到某一模块的整个资源列表 根据 type分类
     * 
     * @param moduleName null: 不按模块名分类
     * @param middleFlag 中学或小学
     * @param type 资源过滤条件(已下载资源||正在下载资源||所有已下载过的资源)
     * @return
     ***/
    public ArrayList<DownloadInfo> getDownloadListByModule(String moduleName, int middleFlag,
            int type) {
        // LOAD_LOADED keeps status 8 only; LOAD_ALL or any unknown type sets no status filter.
        Query query = new Query();
        if (type == LOAD_LOADING) {
            // 除下载成功(8)以外的状态
            query.setFilterByStatus(-9);
        } else if (type == LOAD_LOADED) {
            query.setFilterByStatus(8);
        }

        ArrayList<ITask> tasks = null;
        if (null == moduleName) {
            tasks = getTaskByExtras(query, new String[] {
                    "middleFlag"
            }, new String[] {
                    Integer.toString(middleFlag)
            });
        } else {
            tasks = getTaskByExtras(query, new String[] {
                    "middleFlag",
                    "moduleName"
            }, new String[] {
                    Integer.toString(middleFlag), moduleName
            });
        }

        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        if (null != tasks && !tasks.isEmpty()) {
            ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
            for (ITask itask : tasks) {
                if (itask instanceof DownloadInfo) {
                    list.add((DownloadInfo) itask);
                }
            }
            return list;
        }
        return null;
    }

    /***
     * 
     * desc : 获取中学或小学的资源列表，根据资源类型得到某一模块的整个资源列表 根据 moduleName 分类
     * 
     * @param moduleName
     * @param middleFlag
     * @return
     ***/
    public ArrayList<DownloadInfo> getDownloadListByModule(String moduleName, int middleFlag) {
        // Always filters on both extras and sets no status filter, unlike the three-argument
        // overload, which drops moduleName when it is null.
        ArrayList<ITask> tasks = getTaskByExtras(new String[] {
                "middleFlag",
                "moduleName"
        }, new String[] {
                Integer.toString(middleFlag), moduleName
        });
        if (null != tasks && !tasks.isEmpty()) {
            ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
            for (ITask itask : tasks) {
                if (itask instanceof DownloadInfo) {
                    list.add((DownloadInfo) itask);
                }
            }
            return list;
        }
        return null;
    }

    /***
     * 
     * desc : 更新reserve
     * @param resId
     * @param reserver
     ***/
    public void updateReserver(int resId, String reserver) {
        // Called by BaseReserverUtils.setReserverValue after it stores the same JSON on the
        // DownloadInfo; an unknown resId is ignored without error.
        DownloadInfo downInfo = getDownloadInfoByResid(resId);
        if (null != downInfo) {
            mDownLoadManager.updateReserve(downInfo.getId(), reserver);
        }
    }

    /***
     * 
     * desc : 下载意外时，重新开始
     * 
     * @param downInfo  
     ***/
    public void reloadDowninfo(DownloadInfo downInfo) {
        super.reloadTask(new ITask[] {
                downInfo
        });
    }

    /***
     * 
     * desc : 删除下载资源，意外情况时使用
     * @param downInfo
     * @return  
     ***/
    public int deleteDowninfo(DownloadInfo... downInfo) {
        // The varargs pass straight to deleteTask, and its return value is returned unchanged.
        return super.deleteTask(downInfo);
    }

}
