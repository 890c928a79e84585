// Stand-in for the outside share/sign-in SDK, written for running here; not the real SDK.
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {

	public static final String NAME = "Email";

	public static class ShareParams extends Platform.ShareParams {
	}
}
