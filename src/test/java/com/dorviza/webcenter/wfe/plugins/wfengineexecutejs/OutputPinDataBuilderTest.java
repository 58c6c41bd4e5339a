/*
 * Runs OutputPinDataBuilder with a context built from a supplier returning null, the flag false,
 * and an input token holding one file, artwork.pdf. The output holds only the wfoutput.ok pin, and
 * its first data carries the same file id as the input token.
 */
package com.dorviza.webcenter.wfe.plugins.wfengineexecutejs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

import java.util.List;

import org.junit.jupiter.api.Test;

class OutputPinDataBuilderTest {

    @Test
    void withoutOutputDocumentsTheInputTokenGoesOnToOk() {
        WFEngineTokenData input = new WFEngineTokenData();
        input.addFile("00001_0000000301", "artwork.pdf");
        WebCenterJSAPIContext context = new WebCenterJSAPIContext(() -> null, null, null);

        WFExecutionOutput output = new OutputPinDataBuilder().execute(context, false, input);

        assertEquals(List.of("wfoutput.ok"), List.copyOf(output.getOutputData().keySet()));
        assertEquals(List.of("00001_0000000301"), output.getFirstOutputData("wfoutput.ok").getFiles());
    }
}
