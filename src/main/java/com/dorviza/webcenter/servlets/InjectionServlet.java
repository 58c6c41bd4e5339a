package com.dorviza.webcenter.servlets;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.cadx.CadXServerTM;
import com.dorviza.webcenter.src.util.XMLUtils;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Called by the CadX server when it starts (GET Injection.loc?user=cadx): the CAD-X user gets a new
 * password, which CadXServerTM injects into the CadX server over RMI before this answers. The CadX
 * server reads the first line of the answer and fails its start on one that holds {@code <error>}.
 */
@WebServlet("/" + InjectionServlet.NAME)
public class InjectionServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    public static final String NAME = "Injection.loc";
    private static final Logger log = LogMgr.getLogger(InjectionServlet.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String answer = "<success/>";
        try {
            if (!"cadx".equals(request.getParameter("user"))) {
                throw new IllegalArgumentException("Unknown user " + request.getParameter("user"));
            }
            RemoteBeanFinder.find(CadXServerTM.class).resetCadxPassword();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Injection into the CadX server failed", e);
            answer = "<error>" + XMLUtils.encodeXml(String.valueOf(e.getMessage())) + "</error>";
        }
        response.setContentType("text/xml; charset=UTF-8");
        response.getWriter().write(answer);
    }
}
