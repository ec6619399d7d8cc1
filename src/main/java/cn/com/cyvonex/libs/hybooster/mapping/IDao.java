package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * marks the DAOs of DaoCenter
 */
interface IDao {
}
