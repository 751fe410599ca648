/*
 * Accounts a signed-in user can work with.
 */
package com.tencent.code.intel.bean.response.auth;

import java.util.List;

import lombok.Data;

@Data
public class AccountsData {
    private List<AccountInfo> accounts;
}
