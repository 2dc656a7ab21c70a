package com.sysator.cicada.bean

/**
 * One similar project of the similarity check; nothing of it is read.
 */
class CaseSimilarBean
