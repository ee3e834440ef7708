/*
 * Shows one picture from a URL with a text caption, choosing between a PhotoView and a subsampling
 * long-image view once the bitmap's size is known. newInstance stores url and type in the
 * arguments, onCreate reads them back, and initView either shows a failure drawable for an empty
 * url or starts a Glide bitmap load. Taps on the PhotoView post a MsgEvent tagged "picClick" on
 * the EventBus.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;

import org.greenrobot.eventbus.EventBus;

public class PictureSlideFragment extends Fragment {
    private Activity activity;
    private View rootView;
    private String url;
    private String type;
    private PhotoView photoView;
    private SubsamplingScaleImageView longImageView;
    private TextView typeText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // With no arguments at all, a fixed fallback picture URL is used; otherwise url comes only
        // from the "url" key.
        url = getArguments() != null ? getArguments().getString("url") : "http://www.zhagame.com/wp-content/uploads/2016/01/JarvanIV_6.jpg";
        // Caption for typeText, which falls back to an empty string only when there are no
        // arguments.
        type = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_silde, container, false);
        initView();
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Creates the fragment through the arguments bundle, so url and type are read back in onCreate
     * even when the system re-creates the fragment.
     */
    public static PictureSlideFragment newInstance(String url, String type) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    private void initView() {
        typeText = rootView.findViewById(R.id.type_text);
        photoView = rootView.findViewById(R.id.photo_view);
        longImageView = rootView.findViewById(R.id.long_image);
        typeText.setText(type);
        // An empty url shows the failure drawable and attaches no click listener, so such a page
        // posts no picClick events.
        if (url.equals("")) {
            photoView.setImageResource(R.drawable.load_fail);
        } else {
            loadImage(url);
            // The listener is set on photoView only, so a long image shown in longImageView posts
            // no picClick.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MsgEvent("picClick", "click"));
                }
            });
        }
    }

    private void loadImage(String url) {
        // Loads the picture as a Bitmap so its width and height are known before choosing the view
        // that shows it.
        RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap();
        builder.load(url);
        // The target is tied to photoView, but setResource is overridden, so the code below places
        // the bitmap instead of the target.
        builder.into(new ImageViewTarget<Bitmap>(photoView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // A null resource leaves both views as they were.
                if (resource == null) {
                    return;
                }
                // The choice rests on the pixel size alone, and the result makes exactly one of
                // the two views visible.
                boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                photoView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                if (isLongImg) {
                    // 加载长图
                    // 允许快速缩放
                    longImageView.setQuickScaleEnabled(true);
                    // 允许图片进行手指捏合缩放
                    longImageView.setZoomEnabled(true);
                    // 允许图片可随意拖动
                    longImageView.setPanEnabled(true);
                    // 双击图片放大的动画时间
                    longImageView.setDoubleTapZoomDuration(100);
                    // 设置图片加载方式
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // 双击图片放大的默认比例
                    longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                    // Hands the bitmap Glide has already decoded to the long-image view, along
                    // with an explicit initial view state.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    photoView.setImageBitmap(resource);
                }
            }
        });
    }
}
