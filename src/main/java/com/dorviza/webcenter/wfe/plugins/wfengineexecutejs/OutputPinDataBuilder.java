/*
 * Turns what a script recorded in its WebCenterJSAPIContext into a WFExecutionOutput. With custom
 * pins, it builds one token per pin name that the script used. Otherwise it builds a single token
 * on the "wfoutput.ok" pin. Both paths first collect OutputPinData records, then execute copies
 * each record into the output in list order.
 */
package com.dorviza.webcenter.wfe.plugins.wfengineexecutejs;

import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

class OutputPinDataBuilder {
    @NotNull
    public WFExecutionOutput execute(WebCenterJSAPIContext context, boolean isCustomPinsEnabled, WFEngineTokenData iData) {
        List<OutputPinData> outputDataList;
        if (isCustomPinsEnabled) {
            outputDataList = buildOutputPinDataForCustomOutputPins(context, iData);
        }
        else {
            outputDataList = buildOutputPinDataForRegularOutputPins(context, iData);
        }

        WFExecutionOutput executionOutput = new WFExecutionOutput();
        outputDataList.forEach(r -> executionOutput.addOutputData(r.label(), r.tokenData()));
        return executionOutput;
    }

    private List<OutputPinData> buildOutputPinDataForCustomOutputPins(WebCenterJSAPIContext context, WFEngineTokenData iData) {
        List<OutputPinData> records = new ArrayList<>();

        context.getOutputPinDocumentVersionsMap().forEach((k, v) -> {
            // A separate token is created for each pin, so files added for one pin never appear on
            // another pin.
            WFEngineTokenData token = new WFEngineTokenData(iData, true);
            // Duplicates are judged by the (version ID, name) pair and rely on Pair equality. For
            // example, three entries holding two identical documents add two files.
            var documents = v.stream().map(d -> new Pair<>(d.getVersionID(), d.getName())).distinct().toList(); //make sure there is only one copy of each document
            for (Pair<String, String> docVersion : documents) {
                token.addFile(docVersion.getLeft(), docVersion.getRight());
            }
            records.add(new OutputPinData(k, token));
        });

        return records;
    }

    private List<OutputPinData> buildOutputPinDataForRegularOutputPins(WebCenterJSAPIContext context, WFEngineTokenData iData) {
        List<OutputPinData> records = new ArrayList<>();

        // If the script supplied output documents, they are added to a fresh token. Otherwise the
        // token is built with the single-argument constructor and no files are added.
        context.getOutputDocuments().ifPresentOrElse(documents -> {
            WFEngineTokenData outData = new WFEngineTokenData(iData, true);
            for (Pair<String, String> docVersion : documents) {
                outData.addFile(docVersion.getLeft(), docVersion.getRight());
            }
            records.add(new OutputPinData("wfoutput.ok", outData));
        }, () -> {
            records.add(new OutputPinData("wfoutput.ok", new WFEngineTokenData(iData)));
        });

        return records;
    }
}
