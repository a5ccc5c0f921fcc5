/*
 * Fills the teacher profile row for payload code 151 from a TeacherBaseInfo. The row shows name,
 * gender text, organization, ID number, years of work and introduction, plus two ID card photos
 * and a certificate photo. Text fields are updated only when a value is present. The two ID photos
 * always get an image, falling back to bundled placeholder drawables. A tap on the name's edit
 * text reports action 100 with the row position to listener3.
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

public class TeacherProfileHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();

    private TextView surnameView;
    private TextView sexView;
    private TextView organizationView;
    private TextView iccardView;
    private TextView workYearsView;
    private TextView surnameEditView;
    private TextView introView;

    private ImageView frontPicView;
    private ImageView backPicView;
    private CircleImageView certificatePicView;

    /**
     * Receives edit requests as an action code and position. It may be null, so each use checks
     * it.
     */
    private ItemClickListener listener3;

    public TeacherProfileHolder(Context context, View itemView,
                                OnItemClickListener listener, ItemClickListener listener3) {
        super(itemView, listener);

        this.context = context;
        this.listener3 = listener3;
        itemView.setOnClickListener(this);

        surnameView = (TextView) itemView.findViewById(R.id.tv_surname);
        sexView = (TextView) itemView.findViewById(R.id.tv_sex);
        organizationView = (TextView) itemView.findViewById(R.id.tv_organization);
        iccardView = (TextView) itemView.findViewById(R.id.tv_iccard);
        workYearsView = (TextView) itemView.findViewById(R.id.tv_workyears);
        surnameEditView = (TextView) itemView.findViewById(R.id.tv_surname_edit);
        frontPicView = (ImageView) itemView.findViewById(R.id.iv_idcard_picture_plus);
        backPicView = (ImageView) itemView.findViewById(R.id.iv_idcard_picture_blus);
        certificatePicView = (CircleImageView) itemView.findViewById(R.id.civ_shenghezhaopian);
        introView = (TextView) itemView.findViewById(R.id.tv_intro_desc);

    }

    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 151) {

            TeacherBaseInfo profile = (TeacherBaseInfo) payload.data;

            // Both ID photo views are forced visible on every bind, so the images or placeholders
            // set below are always seen.
            frontPicView.setVisibility(View.VISIBLE);
            backPicView.setVisibility(View.VISIBLE);

            if (profile != null && !TextUtils.isEmpty(profile.teacherName)) {
                surnameView.setText(profile.teacherName);
            }
            if (profile != null) {
                // Gender 0, 1 and 2 map to the texts for undisclosed, male and female; other
                // values keep the current text.
                if(profile.gender == 0) {
                	sexView.setText("保密");
                } else if (1 == profile.gender){ 
                	sexView.setText("男");
                } else if (2 == profile.gender) {
                	sexView.setText("女");
                }
            }
            if (profile != null && !TextUtils.isEmpty(profile.company)) {
                organizationView.setText(profile.company);
            }
            if (profile != null && !TextUtils.isEmpty(profile.idNum)) {
                iccardView.setText(profile.idNum);
            }
            if (profile != null && !TextUtils.isEmpty(profile.workYears)) {
            	// Here only the year character follows the formatted number, with no prefix as on
            	// the teacher card.
            	String years = AppUtils.formatYears(profile.workYears);
                workYearsView.setText(years + "年");
            }

            // Each ID photo is set on every bind, either from its URL or from a placeholder, so a
            // recycled row never keeps another teacher's photo.
            if (profile != null && !TextUtils.isEmpty(profile.frontPicture)) {
                ImageLoader.getInstance().displayImage(context, frontPicView, profile.frontPicture);
            } else {
                ImageLoader.getInstance().displayResource(frontPicView, R.drawable.edit_picture_id);
            }
            if (profile != null && !TextUtils.isEmpty(profile.backPicture)) {
                ImageLoader.getInstance().displayImage(context, backPicView, profile.backPicture);
            } else {
                ImageLoader.getInstance().displayResource(backPicView, R.drawable.edit_picture_id_reverse);
            }
            // The certificate photo has no placeholder: with an empty URL, the view keeps its
            // earlier image.
            if (profile != null && !TextUtils.isEmpty(profile.picture)) {
                ImageLoader.getInstance().displayImage(context, certificatePicView, profile.picture);
            }
            // Attached even when the profile is null. It is recreated on each bind, so the
            // reported position is the row's current one.
            surnameEditView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener3 != null) {
						listener3.onClick(100, position);
					}
					
				}
			});
            if (profile != null && !TextUtils.isEmpty(profile.introduction)) {
            	introView.setText(profile.introduction);
            }

        }
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.tv_surname_edit:
                    if (listener3 != null) {
                        
                    }
                    break;
                default:
                    break;
            }

        }

    }
}
