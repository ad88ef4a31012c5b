/*
 * Row that shows a caption and the selected item's text, and hands the choice of an item to a
 * ListSelectorActivity. A tap anywhere in the row goes to the listener set with
 * setOnClickListener, always with this view as the argument. GetOnClickListener builds such a
 * listener: it packs the items into an Intent via putExtrasInIntent and starts the activity with
 * the returned request code. The host activity then passes its result to onActivityResult_2, which
 * checks the code and calls setValue with the returned key.
 */
package nl.almelin.eetmeter.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.activities.ListSelectorActivity;

public class ListSelectorView extends RelativeLayout {

	/**
	 * Random request code from 0 to Integer.MAX_VALUE - 1, set once per view, that ties an
	 * activity result back to this instance.
	 */
	private int intentCode = (int)(Math.random()*Integer.MAX_VALUE);
	private Context mContext = null;
	private ImageView mImageView = null;
	private TextView mTextView = null;
	private TextView mValueView = null;

	private String mTitle = null;
	private String mValue = null;

	private OnClickListener mOnClickListener = null;

	public ArrayList<ListSelectorItem> items = new ArrayList<ListSelectorItem>();

	public static OnClickListener GetOnClickListener(final Activity activity) {
		return view -> {
			ListSelectorView listSelectorView = (ListSelectorView)view;
			Intent intent = new Intent();
			intent.setClass(activity, ListSelectorActivity.class);
			activity.startActivityForResult(intent, listSelectorView.putExtrasInIntent(intent));
		};
	}

	public ListSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);

		// Get caption from ListSelectorView properties
		TypedArray parameters = context.obtainStyledAttributes(attrs,
				R.styleable.Options);
		try {
			mTextView.setText(parameters.getString(2));
			mTitle = parameters.getString(2);
		} catch (Exception ignored) {
		} finally {
			parameters.recycle();
		}
	}

	private void Initialize(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.listselectorview, this, true);
		mTextView = view.findViewById(R.id.listselectorview_textview);
		mImageView = view.findViewById(R.id.listselectorview_imageview);
		mValueView = view.findViewById(R.id.listselectorview_valueview);
		RelativeLayout layout = view.findViewById(R.id.selectboxview_layout);

		// super is called so that the internal forwarder, not the caller's listener, is attached
		// to the row itself; the overridden setOnClickListener only stores the caller's listener.
		super.setOnClickListener(View_OnClickListener);
		mTextView.setOnClickListener(View_OnClickListener);
		mImageView.setOnClickListener(View_OnClickListener);
		mValueView.setOnClickListener(View_OnClickListener);
		layout.setOnClickListener(View_OnClickListener);
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resourceId) {
		mTextView.setText(resourceId);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
		for (ListSelectorItem item: items) {
			// Only matching items are marked selected; if none matches, the value view keeps its
			// previous text.
			if (item.key.equals(value)) {
				item.selected = true;
				mValueView.setText(item.text);
			} else item.selected = false;
		}
	}

    public Boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        try {
			if (requestCode == intentCode) {
                // A null result Intent or missing extras throw an exception that is swallowed, so
                // the method then returns false.
                setValue(data.getExtras().getString("key"));
                return true;
            }
        } catch (Exception ignored) {
        }
		return false;
	}

	public int putExtrasInIntent(Intent intent) {
		ArrayList<String> stringList = new ArrayList<String>();
		ArrayList<String> textList = new ArrayList<String>();
		for (ListSelectorItem item : items) {
			stringList.add(item.key);
			String numberedText = item.text;
			if (item.description != null) {
				// An item with a description is sent as its text, a colon, a line break and the
				// description.
				numberedText = String.format(Locale.US, "%s:\n%s", numberedText, item.description);
			}
			textList.add(numberedText);
			if (item.selected) {
				// If several items are selected, each putExtra overwrites the previous one, so the
				// last selected key wins.
				intent.putExtra("selectedKey", item.key);
			}
		}
		intent.putExtra("title", mTitle);
		String[] buffer = new String[items.size()];
		String[] buffer2 = new String[items.size()];
		buffer = stringList.toArray(buffer);
		buffer2 = textList.toArray(buffer2);
		intent.putExtra("keys", buffer);
		intent.putExtra("texts", buffer2);
		return intentCode;
	}

	private OnClickListener View_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(ListSelectorView.this);
			}
		}
	};
}
