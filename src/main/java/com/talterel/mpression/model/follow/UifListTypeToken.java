package com.talterel.mpression.model.follow;

import com.google.gson.reflect.TypeToken;
import com.talterel.mpression.model.message.UserInfo;

import java.util.Collection;

/**
 *
 * Used for json parsing by the gson library.
 *
 */
class UifListTypeToken extends TypeToken<Collection<UserInfo>> {}
