package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norratro.utils.common.AppLog;
import com.norratro.vividruntime.gg_1553.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Item list screen, started by PurchaseHandler for purchaseStart and purchaseStartSetItemList.
 * With "itemListJson" (a JSON array of {"itemCode", "name", "price"}) it lists those items with
 * their icons (iconDir + itemCode + ".png"), and a picked item opens its purchase page. Without it
 * the purchase page lists the service's items. A paid or failed purchase ends this screen with its
 * result, back leaves it unpaid; a list that does not parse ends it with an unknown error.
 */
public final class ItemListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private String itemListJson;
	private String iconDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebPurchaseActivity.setupScreen(this);

		itemListJson = getIntent().getStringExtra("itemListJson");
		iconDir = getIntent().getStringExtra("iconDir");
		if (itemListJson == null) {
			if (savedInstanceState == null) {
				startWebPurchase(this, null);
			}
			return;
		}

		try {
			JSONArray list = new JSONArray(itemListJson);
			for (int i = 0; i < list.length(); i++) {
				items.add(list.getJSONObject(i));
			}
		} catch (JSONException e) {
			AppLog.error("itemListJson: " + e);
			ErrorHelper.setError(ErrorHelper.getError(ErrorCategory.UNKNOWN));
			setResult(Activity.RESULT_FIRST_USER);
			finish();
			return;
		}

		setContentView(R.layout.purchase_item_list);
		ListView listView = (ListView) findViewById(R.id.purchaseItemList);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(this);
		findViewById(R.id.purchaseTermsButton).setOnClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startWebPurchase(this, items.get(position).optString("itemCode"));
	}

	@Override
	public final void onClick(View view) {
		startActivity(new Intent(this, TermsActivity.class));
	}

	/**
	 * A canceled purchase page returns to the list; any other result, or any result when there is
	 * no list, ends the purchase.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED || itemListJson == null) {
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * Opens the purchase page with the screen's extras; itemCode null leaves the choice to the page.
	 */
	static void startWebPurchase(Activity activity, String itemCode) {
		Intent intent = new Intent(activity, WebPurchaseActivity.class);
		intent.putExtras(activity.getIntent());
		intent.removeExtra("itemListJson");
		if (itemCode != null) {
			intent.putExtra("itemCode", itemCode);
		}
		activity.startActivityForResult(intent, 1);
	}

	private final class ItemAdapter extends ArrayAdapter<JSONObject> {
		ItemAdapter() {
			super(ItemListActivity.this, R.layout.purchase_item_row, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.purchase_item_row, root, false);
			JSONObject item = items.get(position);
			String code = item.optString("itemCode");
			((ImageView) view.findViewById(R.id.purchaseRowIcon)).setImageBitmap(
					BitmapFactory.decodeFile(iconDir + code + ".png"));
			((TextView) view.findViewById(R.id.purchaseRowName)).setText(item.optString("name", code));
			((TextView) view.findViewById(R.id.purchaseRowPrice)).setText(item.optString("price"));
			return view;
		}
	}
}
