/*
 * Contract for an ad provider plugin: it reports whether an ad unit is ready, preloads ads and
 * plays them. A true result from isReady or play is what AdsServiceCaller counts as the request
 * being handled.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.AdsUnitDefine;
import com.norrolix.hippo.struct.PARAMPlayAds;
import com.norrolix.hippo.struct.PARAMPreloadAds;

/*
 * 广告接口定义，实现一个者为广告服务供应方
 * 
 */

public interface IAdsService extends IPlugin {
	boolean isReady(AdsUnitDefine define);
	void preload(PARAMPreloadAds params);
	interface PlayCallback{
	};
	boolean play(PARAMPlayAds params,PlayCallback callback);
}
