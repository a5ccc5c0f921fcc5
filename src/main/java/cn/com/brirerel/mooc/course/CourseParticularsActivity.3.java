package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import io.vov.vitamio.MediaPlayer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Course detail screen: buys a course, merges the server's knowledge points, materials and
 * practices into the local database, and tracks playback progress.
 */
public class CourseParticularsActivity extends FragmentActivity
{
    public Course course;
    
    public MediaPlayer mediaPlayer = null;

    TimerTask progressTask;
    
    /**
     * 收到播放进度广播时记录当前播放位置
     */
    public class PlayProgressReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Position is sampled only while the video is playing. Broadcasts with other actions,
            // or arriving while playback is stopped, are ignored.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction()) && videoView != null
                    && videoView.isPlaying())
            {
                playPosition = videoView.getCurrentPosition();
                // Only items with type 2 get a play record, filed under the MEDIA type name.
                if (currentItem != null && currentItem.type == 2)
                {
                    String typeName = MaterialTypes.getTypeName(MaterialTypes.MaterialType.MEDIA);
                    CourseDbUtils.updatePlayRecord(HJApplication.getAppContext(), typeName, currentItem.courseId,
                            currentItem.materialId, currentItem.id);
                }
            }
        }
    }
    
    /**
     * 同步最后的数据
     */
    private void syncCourseData()
    {
        long currentTime = System.currentTimeMillis();
        // The course is marked bought before saving. In this file, syncCourseData is called from
        // the purchase success callback.
        course.ifBuy = "1";//已经购买
        final Course current_course = course;
        // Logs whole seconds elapsed since currentTime. Integer division truncates, so 1999 ms
        // logs as 0s and 2500 ms as 2s.
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b91111111111: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        CourseDbUtils.saveCourse(HJApplication.getAppContext(), course);
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b922222222222: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        List<KnowledgePoint> data = courseDetail.knowledgePoints;
        List<KnowledgePoint> dbExaminesList = CourseDbUtils.getExaminesByCourse(HJApplication.getAppContext(),
                current_course.courseId);
        
        if (dbExaminesList != null && dbExaminesList.size() > 0)
        {
            ExaminesLoop: for (KnowledgePoint knowledgePoint : dbExaminesList)
            {
                if (data != null && data.size() > 0)
                {
                    for (KnowledgePoint knowledgePoint2 : data)
                    {
                        if (!knowledgePoint2.code.equalsIgnoreCase(knowledgePoint.code))
                        {
                            // A local point is deleted only after it has been compared with the
                            // last server entry without any match. A match jumps to the next local
                            // point through continue ExaminesLoop. Matching is by code, ignoring
                            // case.
                            if (data.get(data.size() - 1) == knowledgePoint2)
                            {
                                // 如果服务器上没有该实体类,那么则移除本地的实体类
                                CourseDbUtils.deleteExamine(activity, knowledgePoint.id, knowledgePoint.code);
                            }
                        }
                        else
                        {
                            continue ExaminesLoop;
                        }
                    }
                }
                else
                {
                    // With no server points, a single delete call is made and the loop stops,
                    // instead of one call per local point.
                    CourseDbUtils.deleteExamines(activity, knowledgePoint.id);
                    break;
                }
            }
        }
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b93333333333333: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        CourseDbUtils.saveExamines(activity, courseDetail.knowledgePoints);
        
        List<Material> data2 = courseDetail.materials;
        
        // data2 must not be null: it is dereferenced here and iterated below without a check.
        Logger.debug("CourseDetailActivity", "这是服务器拿到的资料数据 : " + data2.toString());
        List<Material> dbMateriasList = CourseDbUtils.getMaterialsByCourse(activity, current_course.courseId);
        Logger.debug("CourseDetailActivity", "这是从本地拿到的资料数据 : " + dbMateriasList);
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b94444444444444444: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        if (dbMateriasList == null || (dbMateriasList != null && dbMateriasList.size() <= 0))
        {
            // 如果本地数据为空,那么将服务器上的数据存放到本地
            List<Material> fixedMaterials = new ArrayList<Material>();
            for (Material material : data2)
            {
                material.courseId = current_course.courseId;
                // The thumbnail doubles as a sync flag: action, md5, version and url joined by
                // "###". For md5 "ab", version "3" and url "u" it becomes
                // "____download###ab###3###u". Practice flags use the same shape and are split on
                // "###" in startPracticeSync.
                material.thumbnail = "____download###" + material.md5 + "###" + material.version
                        + "###" + material.downloadUrl;
                fixedMaterials.add(material);
            }
            CourseDbUtils.saveMaterials(activity, fixedMaterials);
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b95555555555555555: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        if (dbMateriasList != null && dbMateriasList.size() > 0)
        {
            MaterialsLoop: for (Material dbMaterial : dbMateriasList)
            {
                if (data2 == null || (data2 != null && data2.size() <= 0))
                {
                    // With no server materials, a single delete keyed by course id is made and the
                    // loop stops.
                    CourseDbUtils.deleteMaterials(activity, dbMaterial.courseId);
                    break;
                }
                else
                {
                    for (Material necessaryMaterial : data2)
                    {
                        if (!necessaryMaterial.materialId.equalsIgnoreCase(dbMaterial.materialId))
                        {
                            
                            if (data2.get(data2.size() - 1) == necessaryMaterial)
                            {
                                CourseDbUtils.deleteMaterial(activity, dbMaterial.materialId, dbMaterial.courseId);
                            }
                        }
                        else
                        {
                            continue MaterialsLoop;
                        }
                    }
                }
            }
            /**
             * 将服务器上的不同id的资料存入本地
             */
            for (Material material : data2)
            {
                // A server material is saved only after it has been compared with every local
                // entry, ending at the last, without a match.
                NeedMaterial: for (int i = 0; i < dbMateriasList.size(); i++)
                {
                    
                    Material mm = dbMateriasList.get(i);
                    
                    if (material.materialId.equalsIgnoreCase(mm.materialId))
                    {
                        break NeedMaterial;
                    }
                    else
                    {
                        if (i == dbMateriasList.size() - 1)
                        {
                            material.courseId = current_course.courseId;
                            material.thumbnail = "____download###" + material.md5 + "###"
                                    + material.version + "###" + material.downloadUrl;
                            CourseDbUtils.saveMaterial(activity, material);
                        }
                    }
                }
                
            }
            
            // This pass walks the list read before the deletes and inserts above. Materials saved
            // just above are not in it and keep their "____download" flag.
            List<Material> necessaryMaterialsToUpdate = new ArrayList<Material>();
            /**
             * 更新 md5校验码发生变化的资料文件
             */
            for (Material dbMaterial : dbMateriasList)
            {
                for (Material necessaryMaterial : data2)
                {
                    if (necessaryMaterial.materialId.equalsIgnoreCase(dbMaterial.materialId))
                    {
                        if (AppUtils.needsUpdate(necessaryMaterial.md5, dbMaterial.md5))
                        {
                            necessaryMaterial.courseId = current_course.courseId;
                            necessaryMaterial.thumbnail = "____update###" + necessaryMaterial.md5
                                    + "###" + necessaryMaterial.version + "###"
                                    + necessaryMaterial.downloadUrl;
                            
                            // The record keeps the local md5, url and version. The new server
                            // values travel only inside the "____update###" thumbnail, so the
                            // stored file stays described by what is on disk until the update
                            // downloads. Example: local md5 "a1" and server md5 "b2" save md5 "a1"
                            // with thumbnail "____update###b2###<version>###<url>".
                            necessaryMaterial.md5 = dbMaterial.md5;
                            necessaryMaterial.downloadUrl = dbMaterial.downloadUrl;
                            necessaryMaterial.version = dbMaterial.version;
                            
                            necessaryMaterialsToUpdate.add(necessaryMaterial);
                        }
                        else
                        {
                            necessaryMaterial.courseId = current_course.courseId;
                            // Md5 unchanged: the server fields are saved, but the local thumbnail
                            // flag is kept, so a pending download or update state survives the
                            // sync.
                            necessaryMaterial.thumbnail = dbMaterial.thumbnail;
                            necessaryMaterialsToUpdate.add(necessaryMaterial);
                        }
                    }
                }
            }
            CourseDbUtils.saveMaterials(activity, necessaryMaterialsToUpdate);
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b966666666666666666: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        /**
         * 同步逻辑之目标，将服务器上相同的实体类更新，不存在则直接保存，
         * 相反本地存在，就直接删除.理论上对应着三个操作,对象比较操作，保存操作，删除操作
         */
        List<PracticeBean> pblists = courseDetail.tasks;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + pblists);
        List<PracticeBean> splPbList = CourseDbUtils.getPracticesByCourse(activity, current_course.courseId);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + splPbList);
        // Local list empty: every server practice is saved with a "____download" flag built like
        // the material thumbnail.
        if (splPbList == null || (splPbList != null && splPbList.size() <= 0))
        {
            if (pblists != null && pblists.size() > 0)
            {
                // 本地为空,则保存服务器数据
                for (PracticeBean practiceBean : pblists)
                {
                    practiceBean.courseId = current_course.courseId;
                    practiceBean.updateFlag = "____download###" + practiceBean.practiceMd5CheckCode
                            + "###" + practiceBean.practiceVersion + "###"
                            + practiceBean.practiceUrl;
                    CourseDbUtils.savePractice(activity, practiceBean);
                }
            }
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9777777777777777: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        if (splPbList != null && splPbList.size() > 0)
        {
            PracticeLocalFor: for (PracticeBean dbPb : splPbList)
            {
                if (pblists == null || (pblists != null && pblists.size() <= 0))
                {
                    // As with materials, one delete keyed by course id is made, then the loop
                    // stops.
                    CourseDbUtils.deletePractices(activity, dbPb.courseId);
                    break;
                }
                else
                {
                    for (PracticeBean serverPb : pblists)
                    {
                        if (!serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据不一致
                            // A local practice is deleted only after it has been compared with the
                            // last server practice without a match on practiceId, ignoring case.
                            if (pblists.get(pblists.size() - 1) == serverPb)
                            {
                                CourseDbUtils.deletePractice(activity, dbPb.courseId, dbPb.practiceId);
                            }
                        }
                        else
                        {
                            continue PracticeLocalFor;
                        }
                    }
                }
            }
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b988888888888888888888888: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        if (pblists != null && pblists.size() > 0)
        {
            for (PracticeBean serverPb : pblists)
            {
                // Skipped when the local list is empty, because the block above already saved
                // every server practice with a download flag. This keeps them from being saved
                // twice.
                if (splPbList != null && splPbList.size() > 0)
                {
                    PracticeLocalFor: for (PracticeBean dbPb : splPbList)
                    {
                        if (serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据一致，不做操作,跳过本次循环进行下嵌套循环第一层for
                            break PracticeLocalFor;
                        }
                        else
                        {// 数据不一致
                            // A server practice is saved only when no local practice up to and
                            // including the last one matched it.
                            if (splPbList.get(splPbList.size() - 1) == dbPb)
                            {
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = "____download###" + serverPb.practiceMd5CheckCode
                                        + "###" + serverPb.practiceVersion + "###"
                                        + serverPb.practiceUrl;
                                CourseDbUtils.savePractice(activity, serverPb);
                            }
                        }
                    }
                }
            }
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b99999999999999: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        List<PracticeBean> splPbListNeedSave = new ArrayList<PracticeBean>();
        
        if (splPbList != null && splPbList.size() > 0)
        {
            for (PracticeBean dbPb : splPbList)
            {
                if (pblists != null && pblists.size() > 0)
                {
                    for (PracticeBean serverPb : pblists)
                    {
                        if (serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据一致
                            // Same rule as for materials: the old md5, url and version stay in the
                            // fields, and the new ones go only into updateFlag.
                            if (AppUtils.needsUpdate(serverPb.practiceMd5CheckCode, dbPb.practiceMd5CheckCode))
                            {// 包含文件更新检查逻辑, 将需要更新的数据进行保存起来
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = "____update###" + serverPb.practiceMd5CheckCode
                                        + "###" + serverPb.practiceVersion + "###"
                                        + serverPb.practiceUrl; // 新的md5等各个参数记入更新标记
                                serverPb.practiceMd5CheckCode = dbPb.practiceMd5CheckCode; // 将旧的数据赋值回去供下载使用
                                serverPb.practiceUrl = dbPb.practiceUrl;
                                serverPb.practiceVersion = dbPb.practiceVersion;
                                
                                splPbListNeedSave.add(serverPb);
                            }
                            else
                            {// md5一致，不需要下载新文件，直接覆盖数据库数据就行
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = dbPb.updateFlag;
                                splPbListNeedSave.add(serverPb);
                            }
                        }
                    }
                }
            }
        }
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9aaaaaaaaaaaaaaaaa: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        CourseDbUtils.savePractices(activity, splPbListNeedSave);
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9bbbbbbbbbbbbbbbbbbbbb: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        refreshUI((List)null, (List)null, (List)null);
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9cccccccccccccccc: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        // Must run after savePractices, because the background task rereads the practices from the
        // database and acts on the flags just written.
        startPracticeSync();
        
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9dddddddddddddddddddddd: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        
        refreshViews();
    }
    
    /**
     * 在后台下载需要下载或更新的练习
     */
    private void startPracticeSync()
    {
        // Runs on the shared pool from HjMainActivity and reads the database afresh instead of
        // using the lists built above.
        HjMainActivity.getThreadPool().execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                List<PracticeBean> dbPbs = CourseDbUtils.getPracticesByCourse(HJApplication.getAppContext(),
                        course.courseId);
                if (dbPbs != null && dbPbs.size() > 0)
                {
                    
                    for (PracticeBean dbPb : dbPbs)
                    {
                        if (!TextUtils.isEmpty(dbPb.updateFlag))
                        {
                            // The action is the text before the first "###". A flag with no
                            // separator is used whole. Rows whose action is empty or "____none"
                            // are not downloaded.
                            String flag = dbPb.updateFlag.split("###")[0];
                            if (!TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("____none"))
                            {
                                
                                // Compared by identity with the final row of this query, so this
                                // is true for at most one call. If the final row is skipped above,
                                // no call receives true.
                                boolean isLast = dbPb == dbPbs.get(dbPbs.size() - 1);
                                startCourseDownload(activity, "practive_bean", dbPb, course,
                                        isLast);
                                
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 刷新用户信息后弹出购买课程的对话框
     */
    private void showBuyDialog()
    {
        UserApi.refreshUserInfo(new ResultCallback()
        {
            
            @Override
            public void onSuccess(Object data)
            {
                
                // Read after refreshUserInfo succeeds, so the prompt uses the nickname of the
                // refreshed cached account.
                Account account = (Account)CacheManager.getInstance(HJApplication.getAppContext())
                        .getAsObject("account");
                
                // The course score is shown in the prompt as the cost.
                String ifBuyHour = course.score;
                
                // A negative status blocks the purchase as not yet started and a positive one as
                // already over. Only zero opens the buy dialog.
                int isOutOfDate = DateUtil.getTimeWindowStatus(course);
                if (isOutOfDate < 0)
                {
                    ToastUtil.getInstance().showText(
                            HJApplication.getAppContext(),
                            getResources().getString(R.string.str_cant_buy_notstart));
                }
                else if (isOutOfDate > 0)
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getResources().getString(R.string.str_cant_buy_over));
                    
                }
                else
                {
                    
                    String prompt = String.format(
                            getResources().getString(R.string.str_buy_prompt),
                            account.nickname, ifBuyHour);
                    
                    // Kept in loadingDialog so both buttons can dismiss it.
                    loadingDialog = DialogUtils.showAlertText(activity, null,
                            R.drawable.popup_icon_hint, prompt,
                            getString(R.string.str_buy), getString(R.string.str_cancel), new View.OnClickListener()
                            {
                                
                                @Override
                                public void onClick(View v)
                                {
                                    loadingDialog.dismiss();
                                    
                                    MoocApi.buyCourse(activity, course, new ResultCallback()
                                    {
                                        
                                        @Override
                                        public void onSuccess(Object data)
                                        {
                                            ToastUtil
                                                    .getInstance()
                                                    .showText(
                                                            HJApplication.getAppContext(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.str_buy_success));
                                            syncCourseData();
                                        }
                                        
                                        @Override
                                        public void onStart()
                                        {
                                            try
                                            {
                                                ToastUtil
                                                        .getInstance()
                                                        .showText(
                                                                HJApplication
                                                                        .getAppContext(),
                                                                activity.getResources()
                                                                        .getString(
                                                                                R.string.str_net_exception));
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        
                                        @Override
                                        public void onProgress(int progress)
                                        {
                                            // Progress 2 reports insufficient score and 4 reports
                                            // the course as already bought. Progress 3 and other
                                            // values show nothing.
                                            if (2 == progress)
                                            {
                                                ToastUtil.getInstance().showText(
                                                        HJApplication.getAppContext(),
                                                        getResources().getString(R.string.str_score_unenough));
                                                
                                            }
                                            else if (3 != progress)
                                            {
                                                if (4 == progress)
                                                {
                                                    ToastUtil.getInstance().showText(
                                                            HJApplication.getAppContext(),
                                                            getResources().getString(R.string.str_buyed));
                                                    // Saved only when not already marked bought, so a
                                                    // repeated "already bought" reply does not rewrite
                                                    // the course.
                                                    if (TextUtils.isEmpty(course.ifBuy) || course.ifBuy.equalsIgnoreCase("0"))
                                                    {
                                                        course.ifBuy = "1";
                                                        CourseDbUtils.saveCourse(activity, course);
                                                    }
                                                }
                                            }
                                        }
                                        
                                        @Override
                                        public void onError(Exception e)
                                        {
                                        }
                                        
                                        @Override
                                        public void onResponse(Object response)
                                        {}
                                    });
                                    
                                }
                            }, new View.OnClickListener()
                            {
                                
                                @Override
                                public void onClick(View v)
                                {
                                    loadingDialog.dismiss();
                                }
                            }, true);
                }
                
            }
            
            @Override
            public void onStart()
            {
                
                try
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onProgress(int progress)
            {
                // Progress 3 while refreshing the user forces a logout.
                if (3 == progress)
                {
                    AppUtils.handleSessionExpired(CourseParticularsActivity.this);
                }
            }
            
            @Override
            public void onError(Exception e)
            {
                
            }
            
            @Override
            public void onResponse(Object response)
            {
                
            }
        });
    }

    private class ProgressCountDownTimer extends CountDownTimer
    {
        private double progressPercent = 0;
        public ProgressCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish()
        {
            // On finish the bar resets to 0 and the label shows the full duration again.
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.formatClockShort((int)durationSeconds));
        }
        
        @Override
        public void onTick(long millisUntilFinished)
        {
            // millisUntilFinished / 1000 is long division, so the remaining time is whole seconds.
            // Example: with 50400 ms left and durationSeconds 200, the label shows 50 s and the
            // bar sits at (200 - 50) / 200 * 100 = 75.
            progressPercent = millisUntilFinished / 1000;
            timeText.setText(TimeFormatter.formatClockShort((int)progressPercent));

            progressPercent = (durationSeconds - progressPercent) / durationSeconds * 100.0;
            seekBar.setProgress((int)progressPercent);
            
        }
        
    }
    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            // Shows the buffered percentage after the label text, for example "<label>45%".
            bufferText.setText(getString(R.string.str_buffered) + percent + "%");
        }
        
    }

    private TextView catalogTabText;
    private ImageView coverImage;
    private TextView titleView;
    private LinearLayout headerLayout;
    private SwipeRefreshLayout refreshLayout;
    private CourseBundle courseDetail;
    private Dialog loadingDialog;
    int colors[] = new int[] { android.R.color.holo_red_dark, android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark };
    private Activity activity;
    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    public static class ActivityHandler extends Handler
    {
        private final WeakReference<CourseParticularsActivity> activityRef;

        /**
         * Private constructor: only this activity creates the handler.
         */
        private ActivityHandler(CourseParticularsActivity activity)
        {
            this.activityRef = new WeakReference<CourseParticularsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            CourseParticularsActivity activity = activityRef.get();
            if (activity != null)
            {
                // Messages with what 1000 are ignored, and codes not listed below fall through
                // with no action.
                if (msg.what != 1000)
                {
                    if (msg.what == 1086)
                    {

                        activity.onSeekMessage(msg);

                    }
                    else if (msg.what == 9998)
                    {
                        activity.onCleanup();
                    }
                    else if (msg.what == 1087)
                    {
                        activity.changePlaybackSpeed(msg);
                    }
                    else if (msg.what == 1002)
                    {
                        activity.playWithMusicService();
                    }
                    else if (msg.what == 1001)
                    {
                        activity.playFromIntent();
                    }
                }
            }
        }
    };
    
}
