/*
 * Shows a bitmap in a graph-image list row; the bitmap is a public field that may be set after
 * construction, as long as that happens before createView.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.almelin.eetmeter.R;

public class ImageTableRow extends BaseTableRow {
    public Bitmap value;

    public ImageTableRow() {

    }

    public ImageTableRow(Bitmap value) {
        this.value = value;
    }

    @Override
    public View createView(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_graphimage, null);

        ImageView imageGraph = view.findViewById(R.id.listitem_graphimage_image);
        LinearLayout border = view.findViewById(R.id.listitem_graph_bordercontainer);

        // A null bitmap clears the image view.
        imageGraph.setImageBitmap(value);

        return view;
    }
}
