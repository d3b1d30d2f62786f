/*
 * Lazily created singleton that builds a page's root View from a type key. The Context passed on
 * the first call is kept for good; later calls ignore their argument.
 */
package c.j.m;

import android.content.Context;
import android.view.View;

import c.j.v.CategoryView;
import c.j.v.FirstPageView;
import c.j.v.PersonalCenterView;

public class ViewManager {

	private Context context;
	private View view;

	private ViewManager(Context context) {
		this.context = context;
	}

	private static ViewManager viewManager;

	public static ViewManager getViewManager(Context context) {
		if (viewManager == null) {
			viewManager = new ViewManager(context);
		}
		return viewManager;
	}

	/**
	 * Each call constructs a fresh page object and returns its view; "more" and any unrecognised
	 * key yield null.
	 */
	public View getViewByType(String viewType) {
		if ("home".equals(viewType)) {
			
			return  new FirstPageView(context).getView();
		} else if ("category".equals(viewType)) {
			return new CategoryView(context).getView();
		} else if ("center".equals(viewType)) {
			return new PersonalCenterView(context).getView();
		} else if ("more".equals(viewType)) {
			return null;
		}
		return null;
	}

}
