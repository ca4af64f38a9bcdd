/*
 * Callback interface that reports only whether a load succeeded.
 */
package app.callback;

// 加载结果回调
public interface LoadResultListener {
	public void handleLoadResult(boolean success);
}
