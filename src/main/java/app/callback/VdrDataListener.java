/*
 * Callback interface through which received VdrData objects reach a listener.
 */
package app.callback;

import app.vdr.VdrData;

// 读取vdr数据
public interface VdrDataListener {
	public void onVdrDataReceived(VdrData vdrData);

}
