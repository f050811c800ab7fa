package com.selvatro.sample.ui.my.model;

import com.selvatro.sample.base.BaseResultNullModel;

/** The reply to a code request: the code goes to the phone by text message, and the server checks it. */
public class CodeBean extends BaseResultNullModel {
}
