/*
 * Serializable bean that identifies a code by market, contract code, group and module, with an
 * optional name and description.
 */
package com.galrero.pbselfstock.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PbTagCodeInfo implements Serializable {
    public String marketId; //市场ID
    public String code;     //代码合约
    public String name;     //代码名称
    public short group;       //分组编号
    public String moduleId; //模块ID
    public String description;

    /**
     * Starts code and name as empty strings, leaving market, module and description null and group
     * at 0.
     */
    public PbTagCodeInfo() {
        code = new String();
        name = new String();
    }

    /**
     * The code argument, and the module argument in the three-argument form, must be non-null
     * because new String dereferences it.
     */
    public PbTagCodeInfo(String market, String code) {
        this.marketId = market;
        this.code = new String(code);
    }

    public PbTagCodeInfo(String market, String code, String module) {
        this.marketId = market;
        this.code = new String(code);
        this.moduleId = new String(module);
    }

    public PbTagCodeInfo(String market, String code, short group) {
        this.marketId = market;
        this.code = new String(code);
        this.group = group;
    }

    public PbTagCodeInfo(String market, String code, short group, String name) {
        this.marketId = market;
        this.code = new String(code);
        if (name != null) {
            this.name = new String(name);
        }
        this.group = group;
    }

    /**
     * Two objects are equal when their codes match ignoring case and their market, group and
     * module match exactly; two null markets or two null modules count as equal. Name and
     * description are not compared, and obj must be a PbTagCodeInfo.
     */
    @Override
    public boolean equals(Object obj) {
        PbTagCodeInfo sc = (PbTagCodeInfo) obj;
        return ((this.code.equalsIgnoreCase(sc.code) && TextUtils.equals(this.marketId, sc.marketId)
                && (this.group == sc.group) && TextUtils.equals(this.moduleId, sc.moduleId)));
    }

    @Override
    public String toString() {
        return "TagCodeInfo [market=" + marketId + ", code=" + code + ", name=" + name + ", group="
                + group + ", moduleId=" + moduleId + "]";
    }

}
