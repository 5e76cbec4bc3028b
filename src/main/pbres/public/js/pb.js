/*
 * Shared by the local H5 pages. Native code calls callback(json), doShow(0|1), refresh(), reload()
 * and backCallback(n) on every page; links use the app's own scheme, pobo:pageId=<id>&key=value,
 * with url=... last (PbH5Utils.putIntoBundle takes everything after "url=" as the url).
 * The bridge objects are pbEHQ, pbEINFO, pbESYS, pbEWS, pbEWT, pbEZX and pbEMSG (PbEngine).
 */
var pb = {
    handlers: [],
    link: function (pageId, params) {
        var s = 'pobo:pageId=' + pageId, k;
        params = params || {};
        for (k in params) {
            if (k !== 'url') {
                s += '&' + k + '=' + params[k];
            }
        }
        if (params.url) {
            s += '&url=' + params.url;
        }
        return s;
    },
    go: function (pageId, params) {
        location.href = pb.link(pageId, params);
    },
    on: function (fn) {
        pb.handlers.push(fn);
    },
    // Replies come as a JSON string, sometimes URI-encoded, sometimes already an object.
    parse: function (d) {
        if (typeof d !== 'string') {
            return d || {};
        }
        try {
            return JSON.parse(d);
        } catch (e) {
            try {
                return JSON.parse(decodeURIComponent(d));
            } catch (e2) {
                return {};
            }
        }
    },
    json: function (s) {
        try {
            return s ? JSON.parse(s) : null;
        } catch (e) {
            return null;
        }
    },
    // Query parameters after '?' in the search part or in the hash (condition/alert pages).
    param: function (name) {
        var q = location.search + '&' + location.hash, m = new RegExp('[?&]' + name + '=([^&#]*)').exec(q);
        return m ? decodeURIComponent(m[1]) : '';
    },
    esc: function (v) {
        return String(v === undefined || v === null ? '' : v).replace(/[&<>"]/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
        });
    },
    // cols: [[title, field], ...]; rows: array of records; onRow(rec) optional click handler.
    table: function (id, cols, rows, onRow) {
        var el = document.getElementById(id), h = '<tr>', i, j;
        for (j = 0; j < cols.length; j++) {
            h += '<th>' + pb.esc(cols[j][0]) + '</th>';
        }
        h += '</tr>';
        for (i = 0; i < rows.length; i++) {
            h += '<tr data-i="' + i + '">';
            for (j = 0; j < cols.length; j++) {
                var f = cols[j][1];
                h += '<td>' + pb.esc(typeof f === 'function' ? f(rows[i]) : rows[i][f]) + '</td>';
            }
            h += '</tr>';
        }
        if (rows.length === 0) {
            h += '<tr><td colspan="' + cols.length + '">暂无数据</td></tr>';
        }
        el.innerHTML = h;
        if (onRow) {
            el.onclick = function (e) {
                var tr = e.target;
                while (tr && tr.tagName !== 'TR') {
                    tr = tr.parentNode;
                }
                if (tr && tr.getAttribute('data-i') !== null) {
                    onRow(rows[+tr.getAttribute('data-i')]);
                }
            };
        }
    }
};

function callback(d) {
    var o = pb.parse(d), i;
    for (i = 0; i < pb.handlers.length; i++) {
        pb.handlers[i](o);
    }
}

function doShow(show) {
    if (show == 1 && pb.onRefresh) {
        pb.onRefresh();
    }
}

function refresh() {
    if (pb.onRefresh) {
        pb.onRefresh();
    }
}

function reload() {
    if (pb.onRefresh) {
        pb.onRefresh();
    } else {
        location.reload();
    }
}

function backCallback(n) {
    if (history.length > 1) {
        history.back();
    } else {
        location.href = 'close';
    }
}
