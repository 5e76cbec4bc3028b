/*
 * Stand-in for the quote module PbModuleHQ (module id 90000) and the quote server behind it: the maker's
 * native quote module cannot be had here. It keeps a small market in memory, read from market.txt next to
 * this file (classpath resource com/galrero/hqunit/market.txt, or the file stubs/com/galrero/hqunit/market.txt
 * under the working directory), moves one price path per contract and answers every request from that state.
 *
 * Market ids (quote market -> trade market as in PbTradeData.GetTradeMarketFromHQMarket):
 *   1000  SH     上海证券        stocks (group A, Flag 0), indexes (ZS, Flag 1), funds/ETF (JJ, Flag 2)       -> SHSE-A
 *   1001  SZ     深圳证券        stocks (A, Flag 0), indexes (ZS, Flag 1)                                     -> SZSE-A
 *   1090  SHQQ   上海股票期权    stock options on 510050 (Flag 4)                                              -> SHQQ-A
 *   2000  SHFE   上海期货交易所  futures (Flag 5)                                                              -> SHFE
 *   2100  DCE    大连商品交易所  futures (Flag 5)                                                              -> DCE
 *   2200  CZCE   郑州商品交易所  futures (Flag 5)                                                              -> CZCE
 *   2300  CFFEX  中国金融期货    index futures (Flag 5)                                                        -> CFFEX
 *   21002 DCEQQ  大商所期权      futures options on m2709 (Flag 6)                                             -> DCE
 *   3000  SGE    上海黄金交易所  gold: spot (XH, Flag 7), deferred T+D (TD, Flag 8)                            -> G
 *   31004 BOCE   渤海商品交易所  spot commodities (Flag 9)                                                     -> BOCE
 *   8000  COMEX  纽约商品交易所  foreign futures (Flag 10)                                                     -> (none)
 *   9000  GJZS   全球指数        foreign indexes (Flag 12)                                                     -> (none)
 *   20000 BK     板块            plates, groups DIYU / HANGYE / ZHUTI (Flag 11), index records (TID 16)       -> (none)
 * Group Flag is the "Flag" of the market info group (PbMarketGroupInfo.Flag, i.e. GroupFlag of records).
 * Prices are ints = real price x PriceRate, PriceRate = 10^decimals (name table "16"), decimals in "14".
 *
 * For the trade stand-in: public static int getCurrentPrice(int market, String code) gives the current last
 * price (int, x PriceRate) or 0 when the contract is unknown; getPriceRate(market, code) gives its PriceRate.
 */
package com.galrero.hqunit;

public class PbHQService {
}
