/* Stand-in for the Facebook SDK's ShareContent: anything the share dialog can post. */
package com.facebook.share.model;

public abstract class ShareContent {
}
