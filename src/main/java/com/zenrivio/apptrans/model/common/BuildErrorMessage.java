package com.zenrivio.apptrans.model.common;

import com.google.gson.Gson;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Each helper sets the HTTP status on the response and writes an ErrorMessage JSON body. The
 * caller supplies the Gson instance.
 */
public class BuildErrorMessage {
    public static void permission(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.UNAUTHORIZED);
        ErrorMessage errorMessage = new ErrorMessage();
        // The body code repeats the HTTP status so clients can read it from the JSON alone.
        errorMessage.setErrorCode(401);
        errorMessage.setErrorStr("no permission");
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void notFound(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(404);
        errorMessage.setErrorStr("not found");
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void other(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr("unknow error");
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void parameters(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr("parameters error");
        responseData.createJson(gson.toJson(errorMessage));
    }


    /**
     * Same as parameters above, but with an error text chosen by the caller.
     */
    public static void parameters(ResponseData responseData, Gson gson, String errorStr) {
        responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr(errorStr);
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void internalError(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr("internal error");
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void conflictError(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.CONFLICT);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(409);
        errorMessage.setErrorStr("conflict");
        responseData.createJson(gson.toJson(errorMessage));
    }

    /**
     * Reports a 500 with an error text chosen by the caller, such as an exception message.
     */
    public static void exceptionError(ResponseData responseData, Gson gson, String str) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr(str);
        responseData.createJson(gson.toJson(errorMessage));
    }
}
