/*
 * The two login states that the login tasks report to listeners.
 */
package com.talterel.oauth2.login;

public enum LoginState {
  LOGGED_IN, LOGGED_OUT;
}
