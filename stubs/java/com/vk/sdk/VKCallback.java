/* Stand-in for the VK SDK's VKCallback: a result or an error. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
	void onResult(RESULT res);

	void onError(VKError error);
}
