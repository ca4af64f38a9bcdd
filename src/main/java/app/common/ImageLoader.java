/*
 * Both load methods share request, which turns the url into a Glide model and sets the placeholder
 * and error image; loadCircleImage only adds a circle crop. The single instance holds no state.
 */
package app.common;

import android.content.res.Resources;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide; the placeholder also stands for a failed load. A
 * "drawable://&lt;id&gt;" url loads that resource (the placeholder if there is no such resource).
 */
public class ImageLoader {

    private static final String DRAWABLE_SCHEME = "drawable://";
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView view, String url, int placeholderRes) {
        request(view, url, placeholderRes).into(view);
    }

    public void loadCircleImage(ImageView view, String url, int placeholderRes) {
        request(view, url, placeholderRes).apply(RequestOptions.circleCropTransform()).into(view);
    }

    /**
     * Glide.with(view) ties the request to the row, so a recycled row cancels its old request.
     */
    private RequestBuilder<?> request(ImageView view, String url, int placeholderRes) {
        Object model = url;
        if (url != null && url.startsWith(DRAWABLE_SCHEME)) {
            int resId = Integer.parseInt(url.substring(DRAWABLE_SCHEME.length()));
            try {
                // getResourceName throws NotFoundException for an unknown id, so it serves as an
                // existence check before Glide sees the id.
                view.getResources().getResourceName(resId);
                model = resId;
            } catch (Resources.NotFoundException e) {
                model = placeholderRes;
            }
        }
        // Other urls, and null, go to Glide as they are; the same resource covers both loading and
        // failure.
        return Glide.with(view).load(model).placeholder(placeholderRes).error(placeholderRes);
    }
}
