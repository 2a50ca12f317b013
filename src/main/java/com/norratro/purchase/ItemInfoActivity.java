package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.vividruntime.gg_1553.R;

/**
 * Item info screen, started by PurchaseHandler for purchaseStartSetItemCode: shows the item of the
 * "itemCode" extra with its icon (iconDir + itemCode + ".png"). Buy opens the purchase page;
 * a paid or failed purchase ends this screen with its result, back leaves it unpaid.
 */
public final class ItemInfoActivity extends Activity implements View.OnClickListener {
	private String itemCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebPurchaseActivity.setupScreen(this);
		setContentView(R.layout.purchase_item_info);

		itemCode = getIntent().getStringExtra("itemCode");
		String iconDir = getIntent().getStringExtra("iconDir");
		((TextView) findViewById(R.id.purchaseItemName)).setText(itemCode);
		((ImageView) findViewById(R.id.purchaseItemIcon)).setImageBitmap(
				BitmapFactory.decodeFile(iconDir + itemCode + ".png"));
		findViewById(R.id.purchaseBuyButton).setOnClickListener(this);
		findViewById(R.id.purchaseTermsButton).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.purchaseBuyButton) {
			ItemListActivity.startWebPurchase(this, itemCode);
		} else {
			startActivity(new Intent(this, TermsActivity.class));
		}
	}

	/**
	 * A canceled purchase page returns here; any other result ends the purchase.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}
	}
}
