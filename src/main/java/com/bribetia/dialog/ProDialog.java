/*
 * Wraps a PopupWindow that shows the dialog_pro layout as a full-width drop-down below an anchor
 * view. It can also drive an optional background view, which fades in on show and out on dismiss.
 * An optional TextView has its colour and arrow drawable reset on dismiss. Callers collect item
 * names and ids in two separate lists, and getData turns the names into maps keyed "name".
 * showAsDropDown wires the back button and the dismiss listener each time before it shows the
 * popup.
 */
package com.bribetia.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dc.grt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProDialog {
	private Context context;
	private View view;
	private View bgview;
	private TextView tvView;

	private AQuery aq;
	private PopupWindow popupWindow;

	/**
	 * Names and ids are kept in separate lists. clearItem empties both, but addItem and addItemid
	 * fill them independently, so matching indexes depend on the caller adding items in pairs.
	 */
	public List<String> itemList;
	private List<String> itemidList;

	public ProDialog(Context cont) {
		context = cont;
		itemList = new ArrayList<String>();
		itemidList = new ArrayList<String>();
		view = LayoutInflater.from(context).inflate(R.layout.dialog_pro, null);

		aq = new AQuery(view);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
	}

	public void addItem(String item) {
		itemList.add(item);
	}

	public void addItemid(String item) {
		itemidList.add(item);
	}

	public void clearItem() {
		itemList.clear();
		itemidList.clear();
	}

	/**
	 * initDig runs first, so the back button and the dismiss listener are in place before the
	 * popup shows. Focusable and outside-touchable are set after showing, and update() applies
	 * them to the window already on screen.
	 */
	public void showAsDropDown(View view) {

		initDig();

		popupWindow.setAnimationStyle(R.style.powindow_anim);
		popupWindow.showAsDropDown(view, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

	}

	/**
	 * Hides the background view at once, then dismisses the popup, which also runs the dis
	 * listener.
	 */
	public void dismiss() {
		if (bgview != null) {
			bgview.setVisibility(View.GONE);
		}

		popupWindow.dismiss();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
	}

	/**
	 * Only the names are used. For example, items "A" and "B" give [{name=A}, {name=B}], and the
	 * ids are left out.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", itemList.get(i));
			data.add(map);
		}
		return data;
	}

	public List<String> getItemList() {
		return itemList;
	}

	public void setItemList(List<String> itemList) {
		this.itemList = itemList;
	}

	public List<String> getItemidList() {
		return itemidList;
	}

	public void setItemidList(List<String> itemidList) {
		this.itemidList = itemidList;
	}

	/**
	 * Fades out the background and restores the anchor text's colour and down arrow. setBounds is
	 * needed because setCompoundDrawables draws with the drawable's current bounds.
	 */
	PopupWindow.OnDismissListener dis = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			if (bgview != null)
				hiddenBgView();
			if (tvView != null) {

				Drawable drawable = context.getResources().getDrawable(
						R.drawable.arrws_down_s);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				tvView.setTextColor(Color.parseColor(context
						.getString(R.color.text4)));
				tvView.setCompoundDrawables(null, null, drawable, null);
			}

		}
	};

	private void initDig() {

		aq.id(R.id.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				dismiss();
			}
		});

		if (bgview != null)
			showBgView();

		popupWindow.setOnDismissListener(dis);

	}

	public void setBg(View bg) {

		this.bgview = bg;

	}

	/**
	 * The view must be a TextView, because it is cast here.
	 */
	public void setTvView(View view) {

		this.tvView = (TextView) view;

	}

	/**
	 * A 500 ms alpha fade from fully transparent to fully opaque. hiddenBgView runs the same fade
	 * in reverse.
	 */
	private void showBgView() {
		Animation mShowAction = new AlphaAnimation(0, 1);
		mShowAction.setDuration(500);

		bgview.setAnimation(mShowAction);
		bgview.setVisibility(View.VISIBLE);

	}

	private void hiddenBgView() {

		Animation mHiddenAction = new AlphaAnimation(1, 0);
		mHiddenAction.setDuration(500);
		bgview.setAnimation(mHiddenAction);
		bgview.setVisibility(View.GONE);

	}

	public void setDisItemOnClick(View.OnClickListener clickListener) {

	}

	public View getView() {

		return this.view;
	}


}
