/*
 * Stand-in (stubs/) for the SOAP client generated from the WSDL of the InformaIT compare service
 * (CCIntegrationService.asmx), an outside server that cannot run here; the generated client is not
 * in the tree. Only the members the program calls.
 */
package com.dorviza.webcenter.src.qatools.informait;

import java.net.ConnectException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

/**
 * Client stub of the compare service. No compare server answers here: the call fails with the
 * AxisFault a client gets when its connection to the server is refused. The Axis2 service client
 * (options) is the real one.
 */
public class CCIntegrationServiceStub extends Stub {

    public CCIntegrationServiceStub(String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient(null, null);
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    public GetCompareExtended2Response getCompareExtended2(GetCompareExtended2 request) throws AxisFault {
        throw AxisFault.makeFault(new ConnectException("Connection refused"));
    }

    public static class CompareFile {
        private String fileName;
        private String url;
        private String version;
        private String extref;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setExtref(String extref) {
            this.extref = extref;
        }
    }

    public static class ArrayOfCompareFile {
        private CompareFile[] compareFile;

        public void setCompareFile(CompareFile[] compareFile) {
            this.compareFile = compareFile;
        }
    }

    public static class CompareParams {
        private String crds;
        private String compareType;
        private String initialUserGroup;
        private int millisecondsUntilTimeout;
        private String externalRef;
        private ArrayOfCompareFile srcFiles;
        private ArrayOfCompareFile trgFiles;
        private int confId;
        private String callbackUrl;

        public void setCrds(String crds) {
            this.crds = crds;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public void setInitialUserGroup(String initialUserGroup) {
            this.initialUserGroup = initialUserGroup;
        }

        public void setMillisecondsUntilTimeout(int millisecondsUntilTimeout) {
            this.millisecondsUntilTimeout = millisecondsUntilTimeout;
        }

        public void setExternalRef(String externalRef) {
            this.externalRef = externalRef;
        }

        public void setSrcFiles(ArrayOfCompareFile srcFiles) {
            this.srcFiles = srcFiles;
        }

        public void setTrgFiles(ArrayOfCompareFile trgFiles) {
            this.trgFiles = trgFiles;
        }

        public void setConfId(int confId) {
            this.confId = confId;
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }
    }

    public static class GetCompareExtended2 {
        private CompareParams compareParams;

        public void setCompareParams(CompareParams compareParams) {
            this.compareParams = compareParams;
        }
    }

    public static class GetCompareExtended2Response {
        private String getCompareExtended2Result;

        public String getGetCompareExtended2Result() {
            return getCompareExtended2Result;
        }
    }
}
