/*
 * Declares the operations a self-stock service offers; each takes a requestId and an hdlNO, most
 * also a plateId and string data, and each returns an int.
 */
package com.galrero.pbselfstock.service;

public interface PbSelfStockServiceInterface {

    int addSelfStock(int requestId, int hdlNO, String plateId, String stockData);

    int delSelfStock(int requestId, int hdlNO, String plateId, String stockData);

    int sycSelfStock(int requestId, int hdlNO);

    int updateLocaltoCloud(int requestId, int hdlNO, String plateId);

    int updateSelfStock(int requestId, int hdlNO, String plateId, String addData, String delData);
}
