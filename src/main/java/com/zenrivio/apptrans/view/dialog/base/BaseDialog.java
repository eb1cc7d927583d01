/*
 * Provides a dialog base class that holds a model object and builds itself entirely in its
 * constructor. The steps run in a fixed order: set the layout from setContentView(), replace the
 * window attributes with initTheme's result, call initView, make the dialog the click listener for
 * the ids from setClickIds, then call initData with the model. Because these hooks run inside the
 * superclass constructor, a subclass's own fields are not yet assigned at that point, and only
 * bean and context are ready. The helper setters touch a view only when it has the expected type.
 */
package com.zenrivio.apptrans.view.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseDialog<T> extends Dialog implements View.OnClickListener {
	protected T bean;
	protected Context context;

	public BaseDialog(Context context, T bean) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.bean = bean;
		this.setContentView(setContentView());
		// Whatever initTheme returns becomes the window's attributes.
		this.getWindow().setAttributes(initTheme(this.getWindow(), this.getWindow().getAttributes()));
		this.initView();
		int[] viewIds = setClickIds();
		// A null array means no listeners; an id missing from the layout makes findViewById return
		// null and throws.
		if (null != viewIds) {
			for (int i : viewIds) {
				this.findViewById(i).setOnClickListener(this);
			}
		}
		this.initData(bean);
	}

	protected abstract WindowManager.LayoutParams initTheme(Window window, WindowManager.LayoutParams attributes);

	protected void setText(int viewId, String text) {
		// instanceof is false for null, so a missing id or a non-TextView is silently ignored.
		if (this.findViewById(viewId) instanceof TextView) {
			((TextView) this.findViewById(viewId)).setText(text);
		}
	}

	protected void setTextSize(int viewId, float textSize) {
		if (this.findViewById(viewId) instanceof TextView) {
			((TextView) this.findViewById(viewId)).setTextSize(textSize);
		}
	}

	protected void setVisibility(int viewId, @Visibility int visibility) {
		// There is no type or null check here, so an id missing from the layout throws.
		this.findViewById(viewId).setVisibility(visibility);
	}

	protected void setText(int viewId, int resourceID) {
		if (this.findViewById(viewId) instanceof TextView) {
			((TextView) this.findViewById(viewId)).setText(resourceID);
		}
	}

	protected void setImageResource(int viewId, int resource) {
		if (this.findViewById(viewId) instanceof ImageView) {
			((ImageView) this.findViewById(viewId)).setImageResource(resource);
		}
	}

	protected void displayImage(int viewId, String albumId, String path, int width, int height, int max) {
		// Passes the view, album id, path and size to ThumbnailManager, and only when the view is
		// an ImageView.
		if (this.findViewById(viewId) instanceof ImageView) {
			ThumbnailManager.getInstance().display(this.findViewById(viewId), albumId, path, width, height);
		}
	}

	protected abstract void initData(T bean);

	protected abstract int[] setClickIds();

	protected abstract void initView();

	protected abstract int setContentView();

	/**
	 * The annotation has no members and is kept only in source, so it has no effect at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Visibility {
	}
}
