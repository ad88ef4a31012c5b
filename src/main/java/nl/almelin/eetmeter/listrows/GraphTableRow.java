/*
 * Builds one row of a graph: a caption, the value text, and a background image looked up by name
 * among the drawable resources. Each row pads its bordered container by 1 dp on the top and sides.
 * Only the last row also pads the bottom, so adjacent rows share a single edge between them.
 */
package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.dataobjects.GraphValue;

public class GraphTableRow extends BaseTableRow {
    public GraphValue value;
    private Boolean mLastItem = false;

    public GraphTableRow() {

    }

    public GraphTableRow(String caption, GraphValue value, Boolean lastItem) {
        this.caption = caption;
        this.value = value;
        this.mLastItem = lastItem;
    }

    @Override
    public View createView(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_graph, null);

        TextView oTextCaption = view.findViewById(R.id.listitem_graph_caption);
        TextView oTextValue = view.findViewById(R.id.listitem_graph_value);
        ImageView oImageGraph = view.findViewById(R.id.listitem_graph_value_background);
        LinearLayout border = view.findViewById(R.id.listitem_graph_bordercontainer);

        oTextCaption.setText(caption);
        oTextValue.setText(value.value);

        // Images whose name starts with red get white text and all others get black, for contrast
        // with the background image.
        if (value != null && value.imageName != null && value.imageName.startsWith("red")) {
            oTextValue.setTextColor(Color.WHITE);
        } else {
            oTextValue.setTextColor(Color.BLACK);
        }

        float densityPixel = MyApplication.getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounded up so the padding is at least one pixel: density 1.5 gives 2 pixels, and 0.75
        // gives 1.
        int dp1 = (int) Math.ceil(1 * densityPixel);

        if (mLastItem) {
            border.setPadding(dp1, dp1, dp1, dp1);
        } else {
            border.setPadding(dp1, dp1, dp1, 0);
        }

        try {
            String mDrawableName = value.imageName;
            // getIdentifier returns 0 for an unknown name and loading id 0 throws, so the catch
            // leaves the image view as the layout defines it.
            int resID = activity.getResources().getIdentifier(mDrawableName, "drawable", activity.getPackageName());
            oImageGraph.setImageDrawable(activity.getResources().getDrawable(resID));
        } catch (Exception ignored) {
        }

        return view;
    }
}
