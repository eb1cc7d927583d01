// Stand-in for Diooto (net.moyokoo:diooto image viewer, not served; the app used an extended copy): full-screen image viewer.
package net.moyokoo.diooto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import java.util.List;

/**
 * Shows the given images (paths, file:// or http:// URLs) full screen, one page each, starting at
 * position; a tap closes it. Names go to the indicator, a thumbnail shows when its full image cannot be loaded.
 * The source views (views, photoViews) and sizes only served the library's opening animation and
 * download hint, which this viewer does not have.
 */
public class Diooto {

    private Context context;
    private String[] urls = new String[0];
    private String[] thumbs;
    private List<String> names;
    private int type = DiootoConfig.PHOTO;
    private boolean immersive;
    private int position;
    private TextIndexIndicator indicator;
    private DefaultCircleProgress progress;
    private OnLoadPhotoBeforeShowBigImageListener beforeShowBigImage;

    public Diooto(Context context) {
        this.context = context;
    }

    public Diooto urls(String[] urls) {
        this.urls = urls;
        return this;
    }

    public Diooto names(List<String> names) {
        this.names = names;
        return this;
    }

    public Diooto thumbs(String[] thumbs) {
        this.thumbs = thumbs;
        return this;
    }

    public Diooto sizes(Long[] sizes) {
        return this;
    }

    public Diooto type(int type) {
        this.type = type;
        return this;
    }

    public Diooto immersive(boolean immersive) {
        this.immersive = immersive;
        return this;
    }

    public Diooto position(int position) {
        this.position = position;
        return this;
    }

    public Diooto views(RecyclerView recyclerView, int id, List<?> list) {
        return this;
    }

    public Diooto photoViews(ListView listView, int id, List<?> list) {
        return this;
    }

    public Diooto setIndicator(TextIndexIndicator indicator) {
        this.indicator = indicator;
        return this;
    }

    public Diooto setProgress(DefaultCircleProgress progress) {
        this.progress = progress;
        return this;
    }

    public Diooto loadPhotoBeforeShowBigImage(OnLoadPhotoBeforeShowBigImageListener listener) {
        this.beforeShowBigImage = listener;
        return this;
    }

    public void start() {
        // Any type other than PHOTO, like an empty url list, makes this stub return without
        // showing anything, while the Diooto library also takes a video type and plays it, so a
        // video passed to this viewer is silently dropped.
        if (type != DiootoConfig.PHOTO || urls.length == 0) {
            return;
        }
        Dialog dialog = new Dialog(context, immersive ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                FrameLayout page = new FrameLayout(context);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> dialog.dismiss());
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View spinner = progress == null ? null : progress.attach(page);
                if (beforeShowBigImage != null) {
                    beforeShowBigImage.loadView(image, index);
                }
                String thumb = thumbs != null && index < thumbs.length ? thumbs[index] : null;
                ImageLoader.getInstance().displayImage(uri(urls[index]), image, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        hide(spinner);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        hide(spinner);
                        // The full image could not be had: show its thumbnail instead.
                        if (thumb != null && !uri(thumb).equals(imageUri)) {
                            ImageLoader.getInstance().displayImage(uri(thumb), image);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (indicator != null) {
            indicator.attach(root);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    indicator.onPageSelected(index, urls.length, name(index));
                }
            });
        }
        int start = Math.max(0, Math.min(position, urls.length - 1));
        pager.setCurrentItem(start, false);
        if (indicator != null) {
            indicator.onPageSelected(start, urls.length, name(start));
        }
        dialog.setContentView(root);
        dialog.show();
    }

    private String name(int index) {
        return names != null && index < names.size() ? names.get(index) : null;
    }

    /**
     * The image loader takes URIs: a plain path becomes a file:// URI.
     */
    private static String uri(String url) {
        return url.startsWith("/") ? "file://" + url : url;
    }

    private static void hide(View spinner) {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public interface OnLoadPhotoBeforeShowBigImageListener {
        void loadView(ImageView imageView, int position);
    }
}
