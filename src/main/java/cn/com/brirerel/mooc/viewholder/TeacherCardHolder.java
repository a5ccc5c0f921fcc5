/*
 * Fills a teacher's summary card for payload code 190 from a TeacherBaseInfo. The card shows years
 * of work, name, company, a gender icon, an avatar and a lecturer-level icon. Each field is
 * applied on its own, only when the teacher is non-null and the value is present. Missing values
 * leave whatever the views already showed.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.teacher.TeacherBaseInfo;
import cn.com.brirerel.mooc.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeacherCardHolder extends ItemHolder {
    private Context context;

    private CircleImageView avatarView;
    private ImageView lecturerView;
    private TextView nameView;
    private ImageView genderView;
    private TextView workYearsView;
    private TextView companyView;

    private ItemClickListener listener7;

    public TeacherCardHolder(Context context, View itemView,
                             OnItemClickListener listener, ItemClickListener listener7) {
        super(itemView, listener);

        this.listener7 = listener7;

        this.context = context;
        itemView.setOnClickListener(this);

        workYearsView = (TextView)itemView.findViewById(R.id.tv_teacher_workyears);
        companyView = (TextView)itemView.findViewById(R.id.tv_teather_comany);
        genderView = (ImageView) itemView.findViewById(R.id.iv_teacher_gender);
        nameView = (TextView)itemView.findViewById(R.id.tv_teather_name);
        avatarView = (CircleImageView)itemView.findViewById(R.id.civ_teather_picture);
        lecturerView = (ImageView)itemView.findViewById(R.id.iv_teacher_lecturer);

    }

    /**
     * 数据绑定
     */
    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 190) {

            // Null data passes the cast, which is why every step below checks teacher first.
            TeacherBaseInfo teacher = (TeacherBaseInfo) payload.data;
            if (teacher != null && !TextUtils.isEmpty(teacher.workYears)) {
                // The formatted years are wrapped in a short phrase: a prefix meaning years in the
                // trade goes before the number, and the year character goes after it.
                workYearsView.setText("从业" + AppUtils.formatYears(teacher.workYears) + "年");
            }
            if (teacher != null && !TextUtils.isEmpty(teacher.teacherName)) {
                nameView.setText(teacher.teacherName);
            }
            if (teacher != null && !TextUtils.isEmpty(teacher.company)) {
                companyView.setText(teacher.company);
            }
            if (teacher != null) {
                // Gender 0, 1 and 2 choose the unknown, male and female icons; any other value
                // keeps the current icon.
                if (teacher.gender == 0) {
                    genderView.setImageResource(R.drawable.lectureface_icon_unknown);
                } else if (teacher.gender == 1) {
                    genderView.setImageResource(R.drawable.lectureface_icon_male);
                } else if (teacher.gender == 2) {
                    genderView.setImageResource(R.drawable.lectureface_icon_female);
                }
            }
            if (teacher != null && !TextUtils.isEmpty(teacher.picture)) {
                ImageLoader.getInstance().displayImage(context, avatarView, teacher.picture);
            }
            if (teacher != null && !TextUtils.isEmpty(teacher.canApproved)) {
                // The level is compared as a string: "0" shows the lecturer icon and "1" the
                // senior lecturer icon, and any other text leaves the icon unchanged. Ignoring
                // case makes no difference for digits.
                if (teacher.canApproved.equalsIgnoreCase("0")) {
                    lecturerView.setImageResource(R.drawable.lectureface_icon_lecturer);
                } else if (teacher.canApproved.equalsIgnoreCase("1")) {
                    lecturerView.setImageResource(R.drawable.lectureface_icon_senior_lecturer);
                }
            }

        }
    }

}
