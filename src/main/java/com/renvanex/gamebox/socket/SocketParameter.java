package com.renvanex.gamebox.socket;

/**
 * One request to send: its head and its body.
 */
public class SocketParameter {
	private PackageHead mPackageHead;
	private PackageBody mPackageBody;

	/**
	 * Head and body are kept as given, so later changes to them show in this request.
	 */
	public SocketParameter(PackageHead head, PackageBody body) {
		mPackageHead = head;
		mPackageBody = body;
	}

	public PackageHead getPackageHead() {
		return mPackageHead;
	}

	public PackageBody getPackageBody() {
		return mPackageBody;
	}
}
