/*
 * Pairs an output pin label with the token data sent on it.
 */
package com.dorviza.webcenter.wfe.plugins.wfengineexecutejs;

import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

record OutputPinData(String label, WFEngineTokenData tokenData) {
}
