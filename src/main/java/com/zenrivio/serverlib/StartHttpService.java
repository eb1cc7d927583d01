/*
 * Starts a NanoHTTPD server for the phone. For each request, serve builds a RequestData through
 * ParseRequest, which reports upload progress. Preflight requests get a fixed answer, and all
 * others go through handler and are turned into a NanoHTTPD Response. Every response gets an
 * Access-Control-Allow-Origin header.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

/**
 * The phone's HTTP server. Each request is parsed by ParseRequest and answered by the handler;
 * every answer allows cross-domain use, and a cross-domain preflight (OPTIONS) is answered here.
 */
public class StartHttpService {

    /**
     * Starts listening on port and tells result whether it does. progress hears of the uploads.
     */
    public void Start(int port, IFunction<RequestData, ResponseData> handler, IConsumer<Boolean> result, IConsumer<ProgressData> progress) {
        // A new server object is created on every call, so calling Start twice on the same port
        // makes the second start fail.
        Server server = new Server(port, handler, progress);
        try {
            // NanoHTTPD's start binds the port. If the port is already taken, the IOException
            // reports false and the method returns early.
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
            result.accept(false);
            return;
        }
        // result hears true only after start has returned without an exception.
        result.accept(true);
    }

    private static class Server extends NanoHTTPD {
        private final IFunction<RequestData, ResponseData> handler;
        private final IConsumer<ProgressData> progress;

        Server(int port, IFunction<RequestData, ResponseData> handler, IConsumer<ProgressData> progress) {
            super(port);
            this.handler = handler;
            this.progress = progress;
        }

        @Override
        public Response serve(IHTTPSession session) {
            // A new ParseRequest is made for each request, so no parsing state carries over
            // between requests.
            RequestData requestData = new ParseRequest().parseRequest(session, progress);
            Response response;
            if (requestData != null && requestData.isCross_domin()) {
                // A preflight gets an empty 200 here and never reaches handler.
                response = newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
                response.addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, OPTIONS");
                // The requested headers are echoed back, falling back to "*" when the browser sent
                // none.
                String headers = session.getHeaders().get("access-control-request-headers");
                response.addHeader("Access-Control-Allow-Headers", headers == null ? "*" : headers);
                // 86400 seconds lets the browser cache the preflight for one day.
                response.addHeader("Access-Control-Max-Age", "86400");
            } else {
                response = toResponse(handler.apply(requestData));
            }
            // This header is added after both branches, so preflight answers and normal answers
            // both carry it.
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        }

        private static Response toResponse(ResponseData responseData) {
            // The enum's numeric code is mapped to NanoHTTPD's Status, for example NOT_FOUND goes
            // to 404.
            Response.Status status = Response.Status.lookup(responseData.getHttpCode().getCode());
            if (responseData.getType() == typeEnum.INPUTSTREAM) {
                // A stream answer is sent chunked, because its length is not known in advance.
                return newChunkedResponse(status, responseData.getMimeType(), responseData.getInputStream());
            }
            // A JSON answer is sent with a fixed length. Its mime type is null unless createJson
            // or setMimeType set it.
            return newFixedLengthResponse(status, responseData.getMimeType(), responseData.getJson());
        }
    }
}
