/*
 * Binds a List of AdItem objects to rows of one layout resource. getView reuses or inflates a row
 * view, then fills its icon, title, description and payout views from the item at that position.
 */
package com.norratro.adview.adwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.Ids;

import java.util.List;

/**
 * AdItemリストをViewに表示するためのAdapter
 */
public final class AdItemAdapter extends ArrayAdapter
{
  private int layoutResId;  
  private List items;
  private LayoutInflater inflater;

  /** コンストラクタ */
  public AdItemAdapter(Context context, int id, List objects) {
    super(context, id, objects);
        
    // The id given to ArrayAdapter is kept so that getView can inflate the same layout itself.
    layoutResId = id;
    items = objects;
    inflater = (LayoutInflater)context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
      );
  }

  /** 
   * 表示のレイアウトを設定
   */
  @Override
  public final View getView(int position, View convertView, ViewGroup root)
  {
    View view;

    // 対応するレイアウトのviewを取得
    if( convertView != null ) view = convertView;
    else view = inflater.inflate(layoutResId, null);
  
    // 成分を取得
    AdItem item = (AdItem)items.get(position);

    // 広告Icon
    ImageView icon = (ImageView)view.findViewById(Ids.icon);
    icon.setImageBitmap(item.getIcon());
  
    // 広告タイトル
    TextView title = (TextView)view.findViewById(Ids.title);
    title.setText(item.getTitle());
  
    // 広告説明
    TextView desc = (TextView)view.findViewById(Ids.description);
    desc.setText(item.getDescription());
  
    // 広告payout
    TextView payout = (TextView)view.findViewById(Ids.payout);
    payout.setText(item.getPayout());
    
  
    return view;
  }
}
