package nl.almelin.eetmeter.listrows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.almelin.eetmeter.Menu.MenuItemType;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.MenuActivity;

public class LabelTableRow extends BaseTableRow {
    public String linkUrl;
    public boolean bold;
    public boolean showBullet = false;

    /**
     * A positive id takes precedence over caption in createView; 0 means the caption is used.
     */
    private final int textResourceId;
    private boolean indent = false;
    private Float fontSize = null;
    private View.OnClickListener mOnClickListener = null;

    public LabelTableRow(int textResourceId, boolean bold, boolean showBullet) {
        this.textResourceId = textResourceId;
        this.bold = bold;
        this.showBullet = true;
    }

    public LabelTableRow(int textResourceId, boolean bold) {
        this.textResourceId = textResourceId;
        this.bold = bold;
    }

    public LabelTableRow(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public LabelTableRow(String caption) {
        this.textResourceId = 0;
        this.caption = caption;
    }

    public LabelTableRow(String caption, String linkUrl) {
        this.textResourceId = 0;
        this.caption = caption;
        this.linkUrl = linkUrl;
    }

    public LabelTableRow(String caption, String linkUrl, boolean indent) {
        this.textResourceId = 0;
        this.caption = caption;
        this.linkUrl = linkUrl;
        this.indent = indent;
    }

    public LabelTableRow(String caption, Float fontSize) {
        this.textResourceId = 0;
        this.caption = caption;
        this.fontSize = fontSize;
    }

    public LabelTableRow() {
        this.textResourceId = 0;
    }

    public LabelTableRow(String caption, View.OnClickListener onClickListener) {
        this.textResourceId = 0;
        this.caption = caption;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public View createView(Activity activity) {

        View view = activity.getLayoutInflater().inflate(R.layout.listitem_label, null);

        TextView labelTextView = view.findViewById(R.id.listitem_label_caption);

        // linkUrl wins over mOnClickListener: when both are set, only the URL handler is attached.
        if (linkUrl != null) {
            labelTextView.setTextColor(view.getContext().getResources().getColor(R.color.Blue));
            labelTextView.setClickable(true);
            labelTextView.setOnClickListener(v -> {
                String url = linkUrl;

                if (url.startsWith("http")) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + linkUrl;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    v.getContext().startActivity(intent);
                } else if (url.startsWith("faq://")) {
                    url = url.substring(6);
                    if (v.getContext() instanceof MenuActivity) {
                        ((MenuActivity) v.getContext()).showActivityForType(MenuItemType.HelpFaq, url);
                    }
                }
            });
        } else if (mOnClickListener != null) {
            labelTextView.setTextColor(view.getContext().getResources().getColor(R.color.Blue));
            labelTextView.setOnClickListener(mOnClickListener);
        }

        // The bullet reuses the footer dot image id and stays hidden unless showBullet is true.
        ImageView imageView = view.findViewById(R.id.listitem_footer_red_square_dot);
        if (showBullet)
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);

        if (indent) {
            ViewGroup.LayoutParams params = labelTextView.getLayoutParams();

            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
                // Adds 36 pixels to the existing left margin; only LinearLayout and RelativeLayout
                // parameters are handled, so under any other parent the indent has no effect.
                linearParams.setMargins(linearParams.leftMargin + 36, linearParams.topMargin, linearParams.rightMargin, linearParams.bottomMargin);
                labelTextView.setLayoutParams(linearParams);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.setMargins(relativeParams.leftMargin + 36, relativeParams.topMargin, relativeParams.rightMargin, relativeParams.bottomMargin);
                labelTextView.setLayoutParams(relativeParams);
            }
        }

        labelTextView.setText(this.textResourceId > 0 ? activity.getResources().getText(this.textResourceId).toString() : this.caption);
        if (fontSize != null) {
            // The single-argument setTextSize treats the value as sp.
            labelTextView.setTextSize(fontSize);
        }

        if (bold) {
            // Passing the current typeface keeps its family and changes only the style; NORMAL
            // removes any bold the layout may have set.
            labelTextView.setTypeface(labelTextView.getTypeface(), Typeface.BOLD);
        } else {
            labelTextView.setTypeface(labelTextView.getTypeface(), Typeface.NORMAL);
        }

        return view;
    }
}
