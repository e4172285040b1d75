/*
 * Builds the 12 cells of the game grid from the static state in WeldeVan, which the activity
 * refreshes by resetting the adapter after each move. A cell is built only when no recycled view
 * is passed in; its height splits the screen height into four rows separated by five gaps. Once a
 * game is started, each cell gets its floor background, and only the current position shows a
 * picture.
 */
package app.weldevan.firstrelease;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

// iv e ivbk puntano alla stessa ImageView: ivbk ne gestisce lo sfondo,
// iv l'immagine in primo piano.
public class CustomAdapter extends BaseAdapter {
	
	Context mContext;
	ImageView iv, ivbk;
	/**
	 * Static; recomputed each time a cell is inflated.
	 */
	static int altezza_casella;
	
	public CustomAdapter(Context p_mContext)
	{
		mContext = p_mContext;
	}
	@Override
	public int getCount() {
		return WeldeVan.numItemGrid;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grid = inflater.inflate(R.layout.grid_item, null);
			// With a screen height of 1000 and a gap of 10, this gives (1000 - 50) / 4 = 237,
			// since integer division drops the .5.
			altezza_casella = (WeldeVan.altezza_schermo - (WeldeVan.spaceGridView*5))/4;
			grid.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altezza_casella));
			iv = grid.findViewById(R.id.grid_item_image);
			ivbk = grid.findViewById(R.id.grid_item_image);
			ivbk.setScaleType(ImageView.ScaleType.FIT_START);
			iv.setAdjustViewBounds(true);
			ivbk.setAdjustViewBounds(false);
			if(WeldeVan.gioco_avviato)
			{
				ivbk.setBackgroundResource(WeldeVan.BackgroundIDs[position]);
				if(position==WeldeVan.posizione)
					iv.setImageResource(WeldeVan.imageIDs[WeldeVan.chi_posiziono]);
				grid.setBackgroundColor(Color.rgb(50, 132, 50));
			}
			else //visualizza le immagini di settaggio dei paramenti di gioco
			{
				// These checks run in order, so a later match overwrites an earlier image on the
				// same cell.
				if(position==WeldeVan.position_cop)
					iv.setImageResource(WeldeVan.imageIDs[WeldeVan.cop]);
				if(position==WeldeVan.posizione)
					iv.setImageResource(WeldeVan.imageIDs[WeldeVan.thief]);
				if(position==WeldeVan.game_mode_one)
					iv.setImageResource(WeldeVan.imageIDs[2]);
				if(position==WeldeVan.game_mode_two)
					iv.setImageResource(WeldeVan.imageIDs[3]);
				if(position==WeldeVan.game_mode_three)
					iv.setImageResource(WeldeVan.imageIDs[4]);
				if(position==WeldeVan.game_mode_four)
					iv.setImageResource(WeldeVan.imageIDs[5]);
				grid.setBackgroundColor(Color.rgb(0, 100, 179));
					
			}	
		}
		else {
			// A recycled view is returned as it is, with no images set again.
			grid = convertView;
		}
		return grid;
	}
}
