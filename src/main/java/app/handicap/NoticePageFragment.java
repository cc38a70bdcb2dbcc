/*
 * Shows one notice as a pager page. The notice list and page index travel through the fragment's
 * argument Bundle and are read back in onCreate. onCreateView then parses the entry at that index
 * as a JSON object whose title and content fill two text views. The object's image URL is loaded
 * with Glide, and the image view is shown only once a bitmap arrives; it is hidden when the load
 * fails or no URL is given.
 */
package app.handicap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renbevan.safetykeeper.R;

import java.util.ArrayList;

import app.dialog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticePageFragment extends Fragment {

    public final String tag = this.getClass().getSimpleName();
    public int position;
    public ArrayList noticeList;

    /**
     * Keeping the list and index in the arguments Bundle, rather than only in fields, lets
     * onCreate read them back after the system recreates the fragment. The index must be a valid
     * position in the list.
     */
    public static NoticePageFragment newInstance(ArrayList arrNotice, int pageNumber) {
        NoticePageFragment fragment = new NoticePageFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("arrNotice", arrNotice);
        bundle.putInt("position", pageNumber);
        fragment.setArguments(bundle);
        Logger.debug("NoticePageFragement", pageNumber + "");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.noticeList = getArguments().getStringArrayList("arrNotice");
        this.position = getArguments().getInt("position");

        Logger.debug(tag, "mPageNumber:  " + position + " , " + noticeList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle state) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_notice_page, viewGroup, false);

        try {
            // Each list element must be a JSON object string. A malformed entry, or a missing
            // title, content or imgUrl key, throws JSONException, which is logged below; views not
            // reached before the throw keep their inflated state.
            JSONObject noticeJSONObject = new JSONObject((String) noticeList.get(position));

            TextView noticeTitleView = (TextView) rootView.findViewById(R.id.notice_title_textview);
            noticeTitleView.setText(noticeJSONObject.getString("title"));

            TextView noticeBodyTextView = (TextView) rootView.findViewById(R.id.notice_body_textview);
            ImageView detailImage = (ImageView) rootView.findViewById(R.id.img_detail_pop);

            noticeBodyTextView.setText(noticeJSONObject.getString("content"));

            String imgUrl = noticeJSONObject.getString("imgUrl");

            // The literal text "null" is treated like no URL, so the image view is hidden instead
            // of starting a load.
            if (imgUrl != null && !imgUrl.equals("null")) {
                // The load runs asynchronously, so until it completes the image view keeps the
                // visibility it has in the layout.
                Glide.with(getContext())
                        .load(imgUrl)
                        .asBitmap()
                        .into(new SimpleTarget() {
                            @Override
                            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                                super.onLoadFailed(exception, errorDrawable);
                                detailImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(Object resource, GlideAnimation transition) {
                                showImage((Bitmap) resource, transition);
                            }

                            public void showImage(Bitmap bitmap, GlideAnimation glideAnimation) {
                                detailImage.setVisibility(View.VISIBLE);

                                detailImage.setImageBitmap(bitmap);
                            }
                        });
            } else {
                detailImage.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Logger.error(tag, "json parse err : " + e);
        }
        return rootView;
    }

}
