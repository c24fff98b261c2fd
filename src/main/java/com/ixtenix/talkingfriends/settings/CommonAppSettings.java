/*
 * Empty subclass of BaseStoreSettings that sits between it and IAPSettings in the settings chain
 * and adds nothing.
 */
package com.ixtenix.talkingfriends.settings;

import com.ixtenix.engine.store.settings.BaseStoreSettings;

public class CommonAppSettings extends BaseStoreSettings {

}
