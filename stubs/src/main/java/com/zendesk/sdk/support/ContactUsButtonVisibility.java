// Stand-in for the Zendesk Support SDK's ContactUsButtonVisibility (an outside support service, not rebuilt).
package com.zendesk.sdk.support;

public enum ContactUsButtonVisibility {
    OFF
}
