package zzsocialtmp;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.LiveEndActivity;
import com.melnetia.smallDvr.bean.RoomBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialInflateTmpTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).create().get();
        a.setTheme(R.style.AppTheme);
        String[] names = {"activity_atmet","activity_comment","activity_error","activity_fans","activity_follow","activity_help","activity_live_record","activity_message_detail","activity_my_message","activity_offcial","activity_person_home","activity_report","activity_zhi_bo_ing","activity_zhibo_play_video","activity_zhibo_prepare","activity_zhibofull_activity","atme_list_item","club_img_vp","comment_list_item","common_layout_view","fans_list_item","follow_list_item","frag_club","frag_common","frag_install","frag_marve","frag_mutual","frag_square","frag_use","guanzhu_list_item","img_vp","item_person_home_one","item_person_home_two","item_suspension","item_suspension_head","live_item","live_photo_iv","message_activity","message_list_item","messweb_activity","myfollow_list_item","official_list_item","view_share_common_layout","view_share_from_layout","zhi_bo_chat_item","zhi_bo_share_popw_view","watch_item","activity_live_end","item_img_gv"};
        List<String> bad = new ArrayList<>();
        for (String n : names) {
            int id = a.getResources().getIdentifier(n, "layout", a.getPackageName());
            try {
                View v = LayoutInflater.from(a).inflate(id, null);
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            } catch (Throwable t) {
                bad.add(n + ": " + t);
                t.printStackTrace();
            }
        }
        System.out.println("SOCIALTMP bad=" + bad);
        RoomBean rb = new RoomBean();
        rb.setRoom_id("1");
        Intent i = new Intent().putExtra("bean", rb).putExtra("zhiboname", "t");
        try {
            LiveEndActivity e = Robolectric.buildActivity(LiveEndActivity.class, i).setup().get();
            System.out.println("SOCIALTMP liveend ok " + ((android.widget.TextView) e.findViewById(R.id.end_title)).getText());
        } catch (Throwable t) { t.printStackTrace(); System.out.println("SOCIALTMP liveend fail " + t); }
        try {
            Activity m = Robolectric.buildActivity(com.melnetia.smallDvr.MainActivity.class).setup().get();
            m.findViewById(R.id.tab_square).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.support.v7.widget.RecyclerView rv = m.findViewById(R.id.comment_recycle);
            System.out.println("SOCIALTMP main square rv=" + rv + " shown=" + (rv != null && rv.isShown()));
        } catch (Throwable t) { t.printStackTrace(); System.out.println("SOCIALTMP main fail " + t); }
        try {
            List<com.melnetia.smallDvr.bean.LiveBean> data = new ArrayList<>();
            data.add(new com.melnetia.smallDvr.bean.LiveBean()); data.add(new com.melnetia.smallDvr.bean.LiveBean());
            data.addAll(com.melnetia.smallDvr.bean.LiveBean.getLiveList("{\"data\":[{\"id\":\"5\",\"live_type\":\"0\",\"status\":\"1\",\"like_num\":3,\"num\":7},{\"id\":\"6\",\"live_type\":\"2\",\"imglist\":[\"a\",\"b\"]}]}"));
            com.melnetia.smallDvr.frag.ClubFragment cf = new com.melnetia.smallDvr.frag.ClubFragment();
            com.melnetia.smallDvr.adapter.LivesquareAdapter ad = new com.melnetia.smallDvr.adapter.LivesquareAdapter(a, data, cf);
            android.support.v7.widget.RecyclerView rv = new android.support.v7.widget.RecyclerView(a);
            rv.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(a));
            rv.setAdapter(ad);
            a.setContentView(rv);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            rv.layout(0,0,1080,8000);
            cf.onEvent(new com.melnetia.smallDvr.bean.LikeNumBean("9", "5", 2));
            cf.onEvent(new com.melnetia.smallDvr.bean.LikeNumBean("9", "5", -1));
            cf.onEvent(new com.melnetia.smallDvr.bean.CommentInfo(3, 4, "6"));
            cf.onEvent(new com.melnetia.smallDvr.bean.CommentInfo(2, 4, "6"));
            System.out.println("SOCIALTMP adapter rows=" + rv.getChildCount() + " like=" + data.get(2).getLike_num() + " comm3=" + data.get(3).getComment_num() + " comm2=" + data.get(2).getComment_num());
        } catch (Throwable t) { t.printStackTrace(); System.out.println("SOCIALTMP adapter fail " + t); }
        Class<?>[] acts = {com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity.class, com.melnetia.smallDvr.activity.HelpActivity.class, com.melnetia.smallDvr.activity.OfficialActivity.class, com.melnetia.smallDvr.activity.live.ReportActivity.class};
        com.melnetia.smallDvr.bean.LiveBean lb = com.melnetia.smallDvr.bean.LiveBean.getLiveList("{\"data\":[{\"id\":\"5\",\"live_type\":\"1\",\"status\":\"0\",\"nickname\":\"n\",\"imglist\":[\"a\"],\"share\":{\"title\":\"s\"}}]}").get(0);
        for (Class c : acts) {
            try {
                Intent in = new Intent().putExtra("bean", lb).putExtra("pos", 3).putExtra("roomId", "5");
                Robolectric.buildActivity(c, in).setup().get();
                System.out.println("SOCIALTMP ok " + c.getSimpleName() + " share=" + lb.getShare().getTitle() + " img=" + lb.getImglist());
            } catch (Throwable t) { t.printStackTrace(); System.out.println("SOCIALTMP fail " + c.getSimpleName() + " " + t); }
        }
    }
}
