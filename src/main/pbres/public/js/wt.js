/*
 * Trade pages: orders (-en), deals (-dl) and positions (-po) of the current trade account through the
 * WT bridge. A query goes out with wtQuery*(cid, body); the module answers through callback() with
 * functionNO 6019 (orders), 6013 (deals), 6014 (positions), 6022 (cancel), 6012 (funds); its pushes
 * 56004/56005/56006 mean the data changed. The page then reads the module's cache (wtQuery*Re).
 * Needs pb.js.
 */
var wt = {
    cid: function () {
        return pbEWT.wtGetCurrentConnectionCID();
    },
    rows: function (s) {
        var o = typeof s === 'string' ? pb.json(s) : s;
        return (o && o.data) || [];
    },
    bs: function (r) {
        return r['112'] === '1' ? '卖' : '买';
    },
    kp: function (r) {
        return {'0': '开仓', '1': '平仓', '2': '平今'}[r['117']] || '';
    },
    name: function (r) {
        return r['64'] || r['63'];
    },
    status: function (r) {
        return r['157'] || {'0': '未报', '1': '已报', '2': '部成', '3': '已成', '4': '已撤', '5': '部撤', '6': '待撤', '8': '待改', 'e': '废单'}[r['156']] || '';
    },
    msg: function (t) {
        var el = document.getElementById('msg');
        if (el) {
            el.textContent = t || '';
        }
    },

    // Orders; a row tap asks to cancel an order that is not finished.
    orders: function (id) {
        var cols = [['名称', wt.name], ['买卖', wt.bs], ['开平', wt.kp], ['委托价', '129'], ['委托量', '130'], ['成交量', '113'], ['状态', wt.status], ['时间', '159']];
        function show() {
            pb.table(id, cols, wt.rows(pbEWT.wtQueryEntrustRe(wt.cid())), function (r) {
                if ('34e5'.indexOf(r['156']) < 0 && confirm('撤单 ' + wt.name(r) + ' ' + r['129'] + ' x ' + r['130'] + '?')) {
                    var keys = ['65', '160', '52', '54', '161', '162', '63', '44'], body = {}, i;
                    for (i = 0; i < keys.length; i++) {
                        if (r[keys[i]] !== undefined) {
                            body[keys[i]] = r[keys[i]];
                        }
                    }
                    pbEWT.wtCancelEntrust(wt.cid(), JSON.stringify(body));
                }
            });
        }
        wt.watch(function () {
            pbEWT.wtQueryEntrust(wt.cid(), '{}');
        }, {6019: show, 6022: function (o) {
            wt.msg(o.jData && o.jData['2']);
            pbEWT.wtQueryEntrust(wt.cid(), '{}');
        }}, show);
    },

    // Deals of today.
    deals: function (id) {
        var cols = [['名称', wt.name], ['买卖', wt.bs], ['开平', wt.kp], ['成交价', '114'], ['成交量', '113'], ['时间', '116']];
        function show() {
            pb.table(id, cols, wt.rows(pbEWT.wtQueryBargainRe(wt.cid())), null);
        }
        wt.watch(function () {
            pbEWT.wtQueryBargain(wt.cid(), '{}');
        }, {6013: show}, show);
    },

    // Positions; a row tap asks the host to open the order page for that contract.
    // Spot positions are rebuilt by the host from orders, deals and holdings: wtRequestSpotHold makes
    // it wait for the three replies, then it calls back with functionNO 6014 and the rebuilt list.
    spotPositions: function (id) {
        wt.positions(id, function () {
            var cid = wt.cid();
            pbEWT.wtRequestSpotHold(cid);
            pbEWT.wtQueryEntrust(cid, '{}');
            pbEWT.wtQueryBargain(cid, '{}');
            pbEWT.wtQueryStock(cid, '{}');
        });
    },

    positions: function (id, query) {
        var cols = [['名称', wt.name], ['方向', function (r) {
            return r['112'] === '1' ? '空' : '多';
        }], ['持仓', '135'], ['可用', '137'], ['成本', '136'], ['盈亏', '102']];
        function show(o) {
            var rows = o && o.functionNO == 6014 && o.jData ? wt.rows(o.jData) : wt.rows(pbEWT.wtQueryStockRe(wt.cid()));
            pb.table(id, cols, rows, function (r) {
                // wtGetHQInfo(trade code, trade market) gives {"HQCode","HQMarket","HQName"}.
                var hq = pb.json(pbEWT.wtGetHQInfo(r['63'], r['54'])) || {};
                pbESYS.sendMessageToNative('Pbkey_H5_Position_XD_Data',
                    JSON.stringify({market: String(hq.HQMarket || ''), code: hq.HQCode || r['63']}));
            });
        }
        wt.watch(query || function () {
            pbEWT.wtQueryStock(wt.cid(), '{}');
        }, {6014: show}, show);
    },

    // Sends the query now and on refresh, renders each reply, and queries again on trade pushes.
    watch: function (query, byFn, show) {
        pb.onRefresh = query;
        pb.on(function (o) {
            if (o.moduleId && o.moduleId != 90002) {
                return;
            }
            if (byFn[o.functionNO]) {
                byFn[o.functionNO](o);
            } else if (o.functionNO == 56004 || o.functionNO == 56005 || o.functionNO == 56006) {
                query();
            }
        });
        show();
        query();
    }
};
