/*
 * Shows one walkthrough page built from a UiConfigPage. newInstance stores the page as a
 * serializable argument and sets the click listener directly on the instance; onCreate reads the
 * page back before onCreateView inflates the layout. setupUI applies colors and texts in the
 * device language, then Picasso loads the header image. When the page enables it, the learn-more
 * button passes the page's URL to the listener.
 */
package com.evmetia.medinav3.walkthrough;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigPage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * A walkthrough slide showing one configured page.
 */
public class WalkthroughSlidePageFragment extends Fragment {

    private final String TAG = getClass().getName();

    private UiConfigPage pageConfig;

    private WalkthroughActivity.OnLearnMoreButtonClickListener onLearnMoreButtonClickListener;

    /**
     * The fragment argument holding the page config.
     */
    private static final String ARG_SECTION_NUMBER = "page_config";

    /**
     * The framework recreates fragments through this no-argument constructor, so setup data must
     * travel through newInstance and the arguments Bundle.
     */
    public WalkthroughSlidePageFragment() {
    }

    public static WalkthroughSlidePageFragment newInstance(UiConfigPage uiConfigPage,
                                                          WalkthroughActivity.OnLearnMoreButtonClickListener onLearnMoreButtonClickListener) {
        WalkthroughSlidePageFragment fragment = new WalkthroughSlidePageFragment();
        fragment.setOnLearnMoreButtonClickListener(onLearnMoreButtonClickListener);

        // A null page leaves the arguments unset, so pageConfig stays null; onCreateView and
        // setupUI dereference it and therefore need a non-null page.
        if (uiConfigPage != null){
            Bundle args = new Bundle();
            args.putSerializable(ARG_SECTION_NUMBER, uiConfigPage);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        if (args != null) {
            pageConfig = (UiConfigPage) args.getSerializable(ARG_SECTION_NUMBER);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_walkthrough_slide_page, container, false);
        // setupUI runs on the freshly inflated view, before it is attached to the container.
        setupUI(rootView);


        ImageView img = rootView.findViewById(R.id.walkthrough_header_img_view);
        // Picasso loads the image asynchronously, and both callbacks only log, so on failure the
        // image view keeps whatever the layout gives it.
        Picasso.get().load(pageConfig.getHeaderImageUrl()).into(img, new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success loading walkthrough header image");
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Error loading image " + pageConfig.getHeaderImageUrl(), e);

            }
        });

        return rootView;
    }

    private void setupUI(View pageView){
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // missing leading '#', so every configured color must be a valid color string like
        // "#RRGGBB".
        pageView.setBackgroundColor(Color.parseColor(pageConfig.getPageBackgroundColor()));

        // Language for texts in UiConfig
        String language = Locale.getDefault().getLanguage();

        TextView titleTxtView = pageView.findViewById(R.id.walkthrough_title_txt_view);
        titleTxtView.setText(pageConfig.getTitle(language));
        titleTxtView.setTextColor(Color.parseColor(pageConfig.getTitleColor()));

        TextView subTitleTxtView = pageView.findViewById(R.id.walkthrough_subtitle_txt_view);
        subTitleTxtView.setText(pageConfig.getSubtitle(language));
        subTitleTxtView.setTextColor(Color.parseColor(pageConfig.getSubtitleColor()));

        Button learnMoreBtn = pageView.findViewById(R.id.walkthtrough_learn_more_btn);
        if (pageConfig.isLearnMoreButtonAvailable()){
            learnMoreBtn.setText(pageConfig.getLearnMoreText(language));
            setupLearnMoreBtn(learnMoreBtn);
        }else {
            // GONE also frees the button's space in the layout, unlike INVISIBLE.
            learnMoreBtn.setVisibility(View.GONE);
        }
    }

    private void setupLearnMoreBtn(Button btn){
        ShapeDrawable shapedrawable = new ShapeDrawable();
        // The eight values are x/y radius pairs for the four corners, giving each corner a
        // 10-pixel rounding.
        float[] radius = new float[]{10,10,10,10,10,10,10,10};
        shapedrawable.setShape(new RoundRectShape(radius, null, null));
        // With the STROKE style set below, this color paints only the rounded outline, not a
        // filled background.
        shapedrawable.getPaint().setColor(Color.parseColor(pageConfig.getLearnMoreBtnBackgroundColor()));
        shapedrawable.getPaint().setStrokeWidth(10);
        shapedrawable.getPaint().setStyle(Paint.Style.STROKE);

        btn.setClipToOutline(true);
        btn.setBackground(shapedrawable);
        btn.setTextColor(Color.parseColor(pageConfig.getLearnMoreBtnTextColor()));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (onLearnMoreButtonClickListener != null){
                    onLearnMoreButtonClickListener.onLearnMoreButtonClick(pageConfig.getUrlToOpen());
                }
            }
        });
    }

    public void setOnLearnMoreButtonClickListener(WalkthroughActivity.OnLearnMoreButtonClickListener onLearnMoreButtonClickListener) {
        this.onLearnMoreButtonClickListener = onLearnMoreButtonClickListener;
    }
}
