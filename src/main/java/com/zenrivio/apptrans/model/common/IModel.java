package com.zenrivio.apptrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Common contract for models created by Factory. BaseModel returns null for every operation except
 * request.
 */
public interface IModel {

    ResponseData request(RequestData requestData);

    ResponseData eigenvalue(RequestData requestData);

    ResponseData delete(RequestData requestData);

    /**
     * 得到目录下面的文件
     */
    ResponseData list(RequestData requestData);

    /**
     * 获取相册列表
     */
    ResponseData albumList();

    /**
     * export相关文件
     */
    ResponseData exportFile(RequestData requestData);

    /**
     * 导入文件到手机端
     */
    ResponseData importFile(RequestData requestData);

    /**
     * 预打包文件
     */
    ResponseData preparePack(RequestData requestData);


    /**
     * The consumer receives progress updates while the download runs.
     */
    ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress);


    ResponseData pack(RequestData requestData);

    /**
     * 预览文件
     */
    ResponseData previewFile(RequestData requestData);

    ResponseData play(RequestData requestData);

    ResponseData createFolder(RequestData requestData);

    /**
     * Separate from delete(RequestData) and not dispatched by BaseModel.branch.
     */
    ResponseData deleteFolder(RequestData requestData);

    /**
     * Erase 数据
     * @param requestData 数据参数
     * @return erase 结果
     */
    ResponseData erase(RequestData requestData);

}
