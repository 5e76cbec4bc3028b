/*
 * Conditions on quotes kept in the page module's local file (pbESYS.writeLocalFile/readLocalFile,
 * block 3) and checked against the quote cache (pbEHQ.hqGetNowPrice) every 2 s while the page is
 * open. Used by the condition-order pages (an order goes out through the WT bridge when the
 * condition is met) and by the price-alert page. Needs pb.js.
 */
var watch = {
    module: '',
    list: [],
    load: function (module) {
        watch.module = module;
        watch.list = pb.json(pbESYS.readLocalFile(module, 3)) || [];
        return watch.list;
    },
    save: function () {
        pbESYS.writeLocalFile(watch.module, 3, JSON.stringify(watch.list));
    },
    add: function (item) {
        item.id = String(new Date().getTime());
        item.state = '0';
        watch.list.push(item);
        watch.save();
        return item;
    },
    remove: function (id) {
        watch.list = watch.list.filter(function (c) {
            return c.id !== id;
        });
        watch.save();
    },
    price: function (c) {
        return parseFloat(pbEHQ.hqGetNowPrice(c.hqCode, c.hqMarket));
    },
    // Calls onHit(item, price) once for each waiting item whose price crossed its trigger.
    start: function (onHit, onTick) {
        setInterval(function () {
            var i, c, p, hit = false;
            for (i = 0; i < watch.list.length; i++) {
                c = watch.list[i];
                p = watch.price(c);
                if (c.state !== '0' || isNaN(p)) {
                    continue;
                }
                if ((c.op === '>=' && p >= +c.price) || (c.op === '<=' && p <= +c.price)) {
                    c.state = '1';
                    c.hitPrice = String(p);
                    c.hitTime = new Date().toLocaleString();
                    hit = true;
                    onHit(c, p);
                }
            }
            if (hit) {
                watch.save();
            }
            if (onTick) {
                onTick();
            }
        }, 2000);
    }
};
