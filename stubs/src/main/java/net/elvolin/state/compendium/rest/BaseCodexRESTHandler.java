// Stand-in for the engine's BaseCodexRESTHandler: a servlet whose GET answers handleGet(uri, request) as JSON; it is not the engine's code.
package net.elvolin.state.compendium.rest;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class BaseCodexRESTHandler extends HttpServlet {
    private boolean startsWith;
    private String context = "";

    public BaseCodexRESTHandler() {
    }

    public abstract String getName();

    public abstract String getDescription();

    protected abstract JSONObject handleGet(String uri, HttpServletRequest request);

    /** When true the handler also answers URIs below its context. */
    public void setStartsWith(boolean b) {
        this.startsWith = b;
    }

    /** The path this handler is mounted at. */
    public String getContext() {
        return context;
    }

    /** A URI below the context is answered only when startsWith is set; a null answer is a 404. */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String uri = request.getRequestURI();

        context = request.getContextPath() + request.getServletPath();

        JSONObject answer = (startsWith || uri.equals(context)) ? handleGet(uri, request) : null;

        if (answer == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(answer.toString());
    }
}
