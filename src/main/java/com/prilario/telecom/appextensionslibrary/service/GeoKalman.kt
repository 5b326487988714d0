package com.prilario.telecom.appextensionslibrary.service

import kotlin.math.cos
import kotlin.math.pow
import kotlin.ranges.coerceAtLeast

/**
 * GeoKalman — локальный фильтр позиции (x,y) с постоянной скоростью (vx,vy).
 * Работает в локальной проекции (метры), вход/выход — WGS84 (lat,lon).
 *
 * Допущения:
 *  - масштаб для перевода lat/lon→метры берётся по широте lat0
 *  - внутренняя матрица 4x4 хранится как плоский массив
 */
class GeoKalman(
    private val q: Double = 0.7, // Процесс-шум (м/с^2) — + = быстрее реагируем (tuning)
    private val rMin: Double = 4.0,
// Минимальная дисперсия измерения (м^2) при очень точном фиксе
) {
    // Состояние: [x, y, vx, vy]^T
    private val x = DoubleArray(4)

    // Ковариация P (4x4, флаттеными)
    private val P = DoubleArray(16)

    // Ссылочные точки для проекции
    private var lat0 = 0.0
    private var lon0 = 0.0
    private var cosLat0 = 1.0

    // Время последнего обновления (мс)
    private var lastTs = 0L

    // Инициализация после первого валидного фикса
    private var inited = false

    /**
     * Row-major 4x4 layout, so idx(2, 1) = 9.
     */
    private fun idx(
        r: Int,
        c: Int,
    ) = r * 4 + c

    private fun latScaleMperDeg(): Double {
        // 110540 м на градус широты
        return 110540.0
    }

    /**
     * For example, at lat0 = 60° cos is 0.5, giving 55660 m per degree. The scale approaches zero
     * near the poles, and toLatLon divides by it.
     */
    private fun lonScaleMperDeg(): Double {
        // масштаб долготы уменьшается пропорционально cos(lat0)
        return cosLat0 * 111320.0
    }

    private fun toXY(
        lat: Double,
        lon: Double,
    ): Pair<Double, Double> {
        // Metres are measured from the reference set by reset(). For example, 0.001° of longitude
        // at lat0 = 60° gives x ≈ 55.7 m.
        val x = (lon - lon0) * lonScaleMperDeg()
        val y = (lat - lat0) * latScaleMperDeg()
        return x to y
    }

    /**
     * This is the exact inverse of toXY only while lat0, lon0 and cosLat0 stay the same.
     */
    private fun toLatLon(
        xm: Double,
        ym: Double,
    ): Pair<Double, Double> {
        val lat = lat0 + (ym / latScaleMperDeg())
        val lon = lon0 + (xm / lonScaleMperDeg())
        return lat to lon
    }

    /**
     * Быстрый сброс состояния фильтра:
     * - ставим референс на текущие координаты
     * - обнуляем скорость
     * - средне-большая ковариация (чтобы быстро «прилипнуть» к потоку)
     */
    fun reset(
        lat: Double,
        lon: Double,
        ts: Long,
    ) {
        // The reference moves to this fix and position and speed are zeroed, so all earlier
        // history is dropped.
        lat0 = lat
        lon0 = lon
        cosLat0 = cos(Math.toRadians(lat0))
        lastTs = ts

        // x = [0,0,0,0]
        x[0] = 0.0
        x[1] = 0.0
        x[2] = 0.0
        x[3] = 0.0

        // P (диагональ с разумными величинами)
        P.fill(0.0)
        // Variances are in m² and (m/s)²: 25 is a 5 m position sigma, and 100 is a 10 m/s speed
        // sigma.
        P[idx(0, 0)] = 25.0 // (5 м)^2 — неопределённость позиции
        P[idx(1, 1)] = 25.0
        P[idx(2, 2)] = 100.0 // скоростные компоненты пошире
        P[idx(3, 3)] = 100.0

        inited = true
    }

    /**
     * Добавляет новое измерение:
     *  - [lat, lon] — координаты фикса (WGS84)
     *  - [accMeters] — заявленная точность Android (67% доверие примерно 1 сигма)
     *  - [tsMillis] — время фикса (System.currentTimeMillis() или wall-clock)
     *
     * Возвращает сглаженные координаты (lat, lon).
     */
    fun update(
        lat: Double,
        lon: Double,
        accMeters: Float,
        tsMillis: Long,
    ): Pair<Double, Double> {
        // The first fix becomes the reference with dt = 0 and zero innovation, so it is returned
        // unchanged.
        if (!inited) {
            reset(lat, lon, tsMillis)
        }

        // dt
        var dt = ((tsMillis - lastTs).coerceAtLeast(0L)) / 1000.0
        lastTs = tsMillis

        // --- Prediction step (постоянная скорость) ---
        // x_{k|k-1} = F x_{k-1}
        // F = [1 0 dt 0
        //      0 1 0 dt
        //      0 0 1  0
        //      0 0 0  1]
        predict(dt)

        // Перевод измерения в локальные метры
        val (zx, zy) = toXY(lat, lon)

        // Матрица H (2x4) — измеряем только позицию (x,y)
        // H = [1 0 0 0
        //      0 1 0 0]
        // Часть матрицы R — измеримая дисперсия позиции:
        val R00: Double
        val R11: Double
        val R01: Double
        val R10: Double
        run {
            // Accuracy below 1 m counts as 1 m, and the variance is floored at rMin. For example,
            // acc 1.5 gives 2.25, raised to 4.0, while acc 10 gives 100.
            val rr = (accMeters.toDouble().coerceAtLeast(1.0)).pow(2.0) // var ~ acc^2
            R00 = rr.coerceAtLeast(rMin)
            R11 = R00
            R01 = 0.0
            R10 = 0.0
        }

        // Инновация y = z - H x
        val y0 = zx - x[0]
        val y1 = zy - x[1]

        // S = H P H^T + R (2x2)
        val S00 = P[idx(0, 0)] + R00
        val S01 = P[idx(0, 1)] + R01
        val S10 = P[idx(1, 0)] + R10
        val S11 = P[idx(1, 1)] + R11

        // Инверсия S (2x2)
        val detS = S00 * S11 - S01 * S10
        val invS00 = S11 / detS
        val invS01 = -S01 / detS
        val invS10 = -S10 / detS
        val invS11 = S00 / detS

        // K = P H^T S^{-1}  (4x2)
        // H^T по столбцам выбирает строки P:
        //  H^T = [ [1 0],
        //          [0 1],
        //          [0 0],
        //          [0 0] ]
        // P H^T = [col0(P), col1(P)] (4x2)
        // K[:,0] = P[:,0] * invS00 + P[:,1] * invS10
        // K[:,1] = P[:,0] * invS01 + P[:,1] * invS11
        val K00: Double
        val K01: Double
        val K10: Double
        val K11: Double
        val K20: Double
        val K21: Double
        val K30: Double
        val K31: Double
        run {
            val P0 = idx(0, 0)
            val P1 = idx(0, 1)
            val P2 = idx(1, 0)
            val P3 = idx(1, 1)
            val P4 = idx(2, 0)
            val P5 = idx(2, 1)
            val P6 = idx(3, 0)
            val P7 = idx(3, 1)

            // Rows 0..3 of K map to x, y, vx, vy. Each row is built from column 0 and 1 of P
            // before P is changed below.
            K00 = P[P0] * invS00 + P[P1] * invS10
            K01 = P[P0] * invS01 + P[P1] * invS11

            K10 = P[P2] * invS00 + P[P3] * invS10
            K11 = P[P2] * invS01 + P[P3] * invS11

            K20 = P[P4] * invS00 + P[P5] * invS10
            K21 = P[P4] * invS01 + P[P5] * invS11

            K30 = P[P6] * invS00 + P[P7] * invS10
            K31 = P[P6] * invS01 + P[P7] * invS11
        }

        // x = x + K y
        x[0] += K00 * y0 + K01 * y1
        x[1] += K10 * y0 + K11 * y1
        x[2] += K20 * y0 + K21 * y1
        x[3] += K30 * y0 + K31 * y1

        // Обновление ковариации P = (I - K H) P: H P — строки 0 и 1 матрицы P (взяты до изменения)
        val K = arrayOf(K00 to K01, K10 to K11, K20 to K21, K30 to K31)
        val HP = P.copyOfRange(0, 8)
        for (r in 0..3) for (c in 0..3) P[idx(r, c)] -= K[r].first * HP[c] + K[r].second * HP[4 + c]

        // Вернём обратно lat/lon
        return toLatLon(x[0], x[1])
    }

    /**
     * Прогноз:
     * x = F x
     * P = F P F^T + Q
     */
    private fun predict(dt: Double) {
        // With dt = 0 both the state shift and the added process noise are skipped.
        if (dt <= 0.0) return

        // F
        // [1 0 dt 0
        //  0 1 0 dt
        //  0 0 1  0
        //  0 0 0  1]
        // x_new[0] = x0 + dt*vx
        // x_new[1] = x1 + dt*vy
        x[0] = x[0] + dt * x[2]
        x[1] = x[1] + dt * x[3]
        // vx,vy остаются

        // P = F P F^T + Q — явные формулы для данной F

        // q — скалярный процесс-шум (м/с^2). Можно моделировать дискретное Q через dt^2/dt^3:
        val dt2 = dt * dt
        val dt3 = dt2 * dt
        val dt4 = dt2 * dt2

        // Q (диаг + кросс):
        // [ 0.25*dt^4*q, 0,                0.5*dt^3*q, 0
        //   0,           0.25*dt^4*q,      0,           0.5*dt^3*q
        //   0.5*dt^3*q,  0,                dt^2*q,      0
        //   0,           0.5*dt^3*q,       0,           dt^2*q ]
        val q11 = 0.25 * dt4 * q
        val q13 = 0.5 * dt3 * q
        val q33 = dt2 * q

        // FPF^T:
        // Обозначим элементы P:
        // [ a b c d
        //   e f g h
        //   i j k l
        //   m n o p ]
        // После прогноза получим:
        // a' = a + dt*(c+i) + dt^2*k
        // b' = b + dt*(d+j) + dt^2*l
        // e' = e + dt*(g+m) + dt^2*o
        // f' = f + dt*(h+n) + dt^2*p
        // c' = c + dt*k
        // d' = d + dt*l
        // g' = g + dt*o
        // h' = h + dt*p
        // i' = i + dt*k
        // j' = j + dt*l
        // k' = k
        // l' = l
        // m' = m + dt*o
        // n' = n + dt*p
        // o' = o
        // p' = p

        val a = P[idx(0, 0)]
        val b = P[idx(0, 1)]
        val c = P[idx(0, 2)]
        val d = P[idx(0, 3)]
        val e = P[idx(1, 0)]
        val f = P[idx(1, 1)]
        val g = P[idx(1, 2)]
        val h = P[idx(1, 3)]
        val i = P[idx(2, 0)]
        val j = P[idx(2, 1)]
        val k = P[idx(2, 2)]
        val l = P[idx(2, 3)]
        val m = P[idx(3, 0)]
        val n = P[idx(3, 1)]
        val o = P[idx(3, 2)]
        val p = P[idx(3, 3)]

        val fpf_a = a + dt * (c + i) + dt2 * k
        val fpf_b = b + dt * (d + j) + dt2 * l
        val fpf_e = e + dt * (g + m) + dt2 * o
        val fpf_f = f + dt * (h + n) + dt2 * p
        val fpf_c = c + dt * k
        val fpf_d = d + dt * l
        val fpf_g = g + dt * o
        val fpf_h = h + dt * p
        val fpf_i = i + dt * k
        val fpf_j = j + dt * l
        val fpf_k = k
        val fpf_l = l
        val fpf_m = m + dt * o
        val fpf_n = n + dt * p
        val fpf_o = o
        val fpf_p = p

        // + Q
        P[idx(0, 0)] = fpf_a + q11
        P[idx(0, 1)] = fpf_b
        P[idx(0, 2)] = fpf_c + q13
        P[idx(0, 3)] = fpf_d

        P[idx(1, 0)] = fpf_e
        P[idx(1, 1)] = fpf_f + q11
        P[idx(1, 2)] = fpf_g
        P[idx(1, 3)] = fpf_h + q13

        P[idx(2, 0)] = fpf_i + q13
        P[idx(2, 1)] = fpf_j
        P[idx(2, 2)] = fpf_k + q33
        P[idx(2, 3)] = fpf_l

        P[idx(3, 0)] = fpf_m
        P[idx(3, 1)] = fpf_n + q13
        P[idx(3, 2)] = fpf_o
        P[idx(3, 3)] = fpf_p + q33
    }
}
