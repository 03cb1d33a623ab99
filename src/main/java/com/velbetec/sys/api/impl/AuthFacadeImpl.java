/*
 * Serves authentication lookups by passing each call to the user service: a user's role codes and
 * permission strings, looked up by either id or account, and the user model for an account and
 * password.
 */
package com.velbetec.sys.api.impl;

import com.velbetec.core.spring.ApplicationContextSpring;
import com.velbetec.sys.api.AuthFacade;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.UserService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthFacadeImpl implements AuthFacade {
    @Autowired
    private UserService userService = null;

    /**
     * Returns the injected service; if the field is still null, it fetches the bean named
     * userService from the application context and keeps it in the field.
     */
    public UserService getUserService() {
        if (userService == null) {
            userService = ApplicationContextSpring.getBean("userService");
        }
        return userService;
    }

    @Override
    public Set<String> findRolesByUserIdOrAccount(String userIdOrAccount) {
        return userService.findUserRoleCodes(userIdOrAccount);
    }

    @Override
    public Set<String> findPermsByUserIdOrAccount(String userIdOrAccount) {
        return userService.findUserResPermissons(userIdOrAccount);
    }

    @Override
    public UserModel getAuth(String account, String password) {
        return userService.getAuthUserModel(account, password);
    }

}
