package photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable ImageView the app's layouts and adapters name (photoview.PhotoView); the zooming
 * comes from the PhotoView library (uk.co.senab.photoview).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
