/*
 * Callback pair that reports, for a URL, either a successful download or a network failure.
 */
package jp.welnotec.situationkareshi;

public interface DownloadListener {
	public void download_success( String url );
	public void network_failed( String url );
}
