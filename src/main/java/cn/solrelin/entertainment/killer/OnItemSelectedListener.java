/*
 * Callback that receives the index of a selected item as its only argument.
 */
package cn.solrelin.entertainment.killer;

public interface OnItemSelectedListener {
	public void onItemSelected(int position);
}
