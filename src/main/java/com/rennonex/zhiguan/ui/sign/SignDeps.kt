package com.rennonex.zhiguan.ui.sign

import com.rennonex.zhiguan.data.repo.Repos

/** 签名页依赖：待签文件从 [sign] 读取。 */
class SignDeps(val sign: Repos.Sign = Repos.Sign)
